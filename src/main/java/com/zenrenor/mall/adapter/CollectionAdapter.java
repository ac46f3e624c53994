/*
 * Binds favourite goods to rows with image, name and price, in one of two FavoriteFragment modes.
 * In normal mode a tap opens GoodsDetailsActivity for the item's pid; in delete mode each row
 * shows a checkbox. Checkbox states are stored by position in a static map that other code reads
 * through getIsSelected. changed() resets every position to false and is needed after the list
 * changes, so that each position has an entry.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.data.FavoriteData;
import com.zenrenor.mall.fragment.info.FavoriteFragment;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.PriceTool;

import java.util.HashMap;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it, and creating a new adapter clears the selections of any
	 * earlier one.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private Context context;
	private List<FavoriteData> list;
	private LayoutInflater mInflater;
	private ImageLoader loader = new ImageLoader();
	private int mode = FavoriteFragment.NORMAL_MODE;

	public CollectionAdapter(Context context, List<FavoriteData> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		initSelected();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Puts one false per current position. getView unboxes isSelected.get(position), so each shown
	 * position needs an entry.
	 */
	private void initSelected() {
		isSelected.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Redraws so the checkboxes appear or hide at once.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void changed() {
		initSelected();
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.item_collection, null);
			holder = new ViewHolder();
			holder.check = (CheckBox) convertView.findViewById(R.id.select_check);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FavoriteData data = list.get(position);
		holder.name.setText(data.getName());
		holder.price.setText(PriceTool.checkPrice("￥" + data.getShopPrice()));
		loader.showImageAsyn(holder.picture, data.getImageUrl(), R.drawable.pic_productlist_loading);

		holder.check.setVisibility(mode == FavoriteFragment.DELETE_MODE ? View.VISIBLE : View.GONE);
		// Restored from the map because rows are recycled; otherwise the box would keep the state
		// of whichever item last used the row.
		holder.check.setChecked(isSelected.get(position));
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the user's toggle. setChecked above does not trigger this click
				// listener.
				isSelected.put(position, ((CheckBox) v).isChecked());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete mode row taps are ignored, so the user only toggles checkboxes.
				if (mode == FavoriteFragment.NORMAL_MODE) {
					Intent intent = new Intent(context, GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The details screen receives the pid, not the favourite's own id.
					bundle.putInt("Goods_Id", data.getPid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		CheckBox check;
		ImageView picture;
		TextView name;
		TextView price;
	}
}
