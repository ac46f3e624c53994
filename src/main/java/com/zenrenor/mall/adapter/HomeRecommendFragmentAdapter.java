/*
 * Binds GoodsData to cells with image, name and price from item_goods, recycling cells through a
 * ViewHolder. setList swaps the whole list and redraws. HotSellOrSaleAdapter reuses this class
 * unchanged.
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
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.PriceTool;

import java.util.List;

public class HomeRecommendFragmentAdapter extends BaseAdapter {

	private List<GoodsData> list;
	private LayoutInflater mInflater;
	private ImageLoader loader = new ImageLoader();

	public HomeRecommendFragmentAdapter(List<GoodsData> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The reference is stored rather than copied, so later changes to the passed list show on the
	 * next redraw.
	 */
	public void setList(List<GoodsData> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsData data = list.get(position);
		holder.name.setText(data.getName());
		holder.price.setText(PriceTool.checkPrice("￥" + data.getShopPrice()));
		// pic_home_loading is passed as the placeholder while the image loads.
		loader.showImageAsyn(holder.picture, data.getPictureUrl(), R.drawable.pic_home_loading);
		return convertView;
	}

	private class ViewHolder {
		ImageView picture;
		TextView name;
		TextView price;
	}
}
