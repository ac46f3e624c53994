/*
 * Shows campaigns as rows of a title and an image loaded asynchronously. Recycled rows are reused
 * through a ViewHolder stored in the view tag. The list is kept by reference, so its owner changes
 * it and then calls notifyDataSetChanged.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.CampaignData;
import com.zenrenor.mall.http.ImageLoader;

import java.util.List;

public class CampaignAdapter extends BaseAdapter {

	private List<CampaignData> list;
	private LayoutInflater mInflater;
	/**
	 * One loader per adapter, shared by all its rows.
	 */
	private ImageLoader loader = new ImageLoader();

	public CampaignAdapter(List<CampaignData> list, Context context) {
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
			convertView = mInflater.inflate(R.layout.item_campaign, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		// Runs on every bind, recycled rows included, so the image view gets the current
		// position's URL. pic_home_loading is passed as the placeholder.
		loader.showImageAsyn(holder.picture, list.get(position).getImageUrl(), R.drawable.pic_home_loading);
		return convertView;
	}

	private class ViewHolder {
		ImageView picture;
		TextView title;
	}
}
