/*
 * Binds search-history entries to single-line rows and turns a tap on a row into navigation.
 * getView inflates a row once and keeps its title TextView as the view tag for reuse. It then
 * attaches a click listener that reads the entry's type. Type 1 opens the category grid with the
 * entry id, type 2 opens goods details, and any other type reruns the text search in the hosting
 * activity.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.activity.SearchActivity;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.data.SearchHistoryData;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	private List<SearchHistoryData> list;
	private Context context;
	private LayoutInflater mInflater;

	public SearchHistoryAdapter(List<SearchHistoryData> list, Context context) {
		this.list = list;
		this.context = context;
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
		TextView title;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_history, null);
			title = (TextView) convertView.findViewById(R.id.title);
			// The tag holds only the TextView, so a recycled row skips findViewById on later
			// binds.
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		final SearchHistoryData data = list.get(position);
		title.setText(data.getTitle());
		// A new listener is set on every bind, so a reused row acts on the entry it now shows and
		// not on the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				Bundle bundle = new Bundle();
				switch (data.getType()) {
				case 1:
					intent = new Intent(context, TypeListGridActivity.class);
					bundle.putInt("Goods_Type_Id", data.getId());
					break;
				case 2:
					intent = new Intent(context, GoodsDetailsActivity.class);
					bundle.putInt("Goods_Id", data.getId());
					break;
				// Type 0 and any unknown type land here. The context must be a SearchActivity or
				// the cast throws ClassCastException. Returning early skips the putExtras and
				// startActivity below, where intent would still be null.
				default:
					((SearchActivity) context).searchByString(data.getTitle());
					return;
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
