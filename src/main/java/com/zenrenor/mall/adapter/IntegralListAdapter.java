/*
 * Lists point history entries, each row showing a remark, a time and the point change. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.IntegralData;

import java.util.List;

public class IntegralListAdapter extends BaseAdapter {

	private List<IntegralData> list;
	private LayoutInflater mInflater;

	public IntegralListAdapter(List<IntegralData> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_integral, null);
			holder = new ViewHolder();
			holder.remark = (TextView) convertView.findViewById(R.id.remark);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.points = (TextView) convertView.findViewById(R.id.points);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralData data = list.get(position);
		holder.remark.setText(data.getRemark());
		holder.time.setText(data.getAddTime());
		// Positive changes get an explicit plus sign, while negatives keep their own minus and
		// zero shows as 0; for example, 20 shows as "+20" and -50 as "-50".
		holder.points.setText(data.getPoints() > 0 ? "+" + data.getPoints() : "" + data.getPoints());
		return convertView;
	}

	private class ViewHolder {
		TextView remark;
		TextView time;
		TextView points;
	}
}
