/*
 * Binds AddressData entries to rows with name, phone, address, a default checkbox and an edit
 * link. Ticking the checkbox rebuilds every entry through toJson so only the clicked one is
 * default, and reports its id to the DefaultAddressSetter. The edit link starts
 * AddressEditActivity from the setter, which is cast to Fragment. When flag is set, tapping a row
 * returns that address as JSON to the hosting activity and closes it.
 */
package com.zenrenor.mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.AddressEditActivity;
import com.zenrenor.mall.data.AddressData;
import com.zenrenor.mall.interfaces.DefaultAddressSetter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

	private List<AddressData> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Receives the new default id. It is also cast to Fragment to start the edit screen, so it
	 * must be a Fragment.
	 */
	private DefaultAddressSetter setter;
	// true：从下单页进入，点击地址即返回该地址
	private boolean flag = false;

	/**
	 * The context is cast to Activity when a row is tapped with flag set.
	 */
	public AddressAdapter(List<AddressData> list, Context context, DefaultAddressSetter setter) {
		this.list = list;
		this.context = context;
		this.setter = setter;
		mInflater = LayoutInflater.from(context);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	// 地址的 JSON，与 AddressData(JSONObject) 读取的字段一致
	private JSONObject toJson(AddressData data, boolean isDefault) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Id", data.getId());
			obj.put("Consignee", data.getName());
			obj.put("Mobile", data.getPhone());
			obj.put("Address", data.getAddress());
			// isDefault is a parameter rather than read from data, so callers can change the flag
			// while copying.
			obj.put("IsDefault", isDefault ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.defaultCheck = (CheckBox) convertView.findViewById(R.id.default_check);
			holder.edit = (TextView) convertView.findViewById(R.id.edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddressData data = list.get(position);
		holder.name.setText(data.getName());
		holder.phone.setText(data.getPhone());
		holder.address.setText(data.getAddress());
		holder.defaultCheck.setChecked(data.isDefault());
		// This is a click listener, not a change listener, so setChecked above does not fire it
		// when rows are rebound.
		holder.defaultCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the entry that is already default only redraws, which restores the tick
				// that the click removed.
				if (!data.isDefault()) {
					for (int i = 0; i < list.size(); i++) {
						// Each entry is replaced by a copy with IsDefault set to 1 only at the
						// clicked position; for example, clicking position 2 of 4 gives 0, 0, 1,
						// 0.
						list.set(i, new AddressData(toJson(list.get(i), i == position)));
					}
					setter.setDefaultAddress(data.getId());
				}
				notifyDataSetChanged();
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressEditActivity.class);
				Bundle bundle = new Bundle();
				// Started through the Fragment, so the result goes to that fragment's
				// onActivityResult with request code 2.
				bundle.putString("Address_Data", toJson(data, data.isDefault()).toString());
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				((Fragment) setter).startActivityForResult(intent, 2);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without flag, a row tap does nothing. The result uses the same Address_Data key
				// and JSON format that OrderConfirmActivity parses.
				if (flag) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Address_Data", toJson(data, data.isDefault()).toString());
					intent.putExtras(bundle);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			}
		});
		return convertView;
	}

	/**
	 * Row views are cached in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView name;
		TextView phone;
		TextView address;
		CheckBox defaultCheck;
		TextView edit;
	}
}
