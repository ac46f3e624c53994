/*
 * Renders second-level categories, each as a name above a nested grid of its third-level
 * categories. Each bind builds a fresh TypeGridAdapter over that category's thirds, passing the
 * one SDcardImageLoader in both loader slots. It also sets a grid click listener that opens
 * TypeListGridActivity with the tapped third category's id under "Cate_Id".
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.data.TypeData;
import com.zenrenor.mall.data.TypeThirdData;
import com.zenrenor.mall.http.SDcardImageLoader;
import com.zenrenor.mall.widget.HomeRecommedGridView;

import java.util.List;

public class TypeSecondListAdapter extends BaseAdapter {

	private Context context;
	private List<TypeData> list;
	private LayoutInflater mInflater;
	private SDcardImageLoader loader;

	public TypeSecondListAdapter(Context context, List<TypeData> list, SDcardImageLoader loader) {
		this.context = context;
		this.list = list;
		this.loader = loader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged
	 * for the view to show it.
	 */
	public void setList(List<TypeData> list) {
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.item_type_second, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.grid = (HomeRecommedGridView) convertView.findViewById(R.id.type_third_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// thirds is captured as final so the click listener, which runs later, reads the list that
		// belonged to this row when it was bound.
		final List<TypeThirdData> thirds = list.get(position).getList();
		holder.name.setText(list.get(position).getName());
		// A new adapter on every bind means a recycled row drops the grid contents of the category
		// it showed before.
		holder.grid.setAdapter(new TypeGridAdapter(context, thirds, loader, loader));
		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				Intent intent = new Intent(context, TypeListGridActivity.class);
				Bundle bundle = new Bundle();
				// i is the position within the nested grid and indexes thirds directly; tapping
				// the second cell sends thirds.get(1).getId().
				bundle.putInt("Cate_Id", thirds.get(i).getId());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the two child views of one inflated row; it is stored as that row's tag.
	 */
	private class ViewHolder {
		TextView name;
		HomeRecommedGridView grid;
	}
}
