/*
 * Rows of ordered goods with image, name, price and quantity. flag limits the count to the first
 * three items until it is set true. setList and setFlag do not redraw, so the caller must call
 * notifyDataSetChanged afterwards.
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
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.PriceTool;

import java.util.List;

public class OrderDetailListAdapter extends BaseAdapter {

	private List<CartGoodsData> list;
	private LayoutInflater mInflater;
	private ImageLoader loader = new ImageLoader();
	// false：只显示前三件商品；“加载更多”后为 true，显示全部
	private boolean flag = false;

	public OrderDetailListAdapter(List<CartGoodsData> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<CartGoodsData> list) {
		this.list = list;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// For example, 5 items with flag false show 3, while 2 items show 2 either way.
		return flag ? list.size() : Math.min(3, list.size());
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
			convertView = mInflater.inflate(R.layout.item_order_detail, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CartGoodsData data = list.get(position);
		holder.name.setText(data.getName());
		holder.price.setText(PriceTool.checkPrice("￥" + data.getShopPrice()));
		// A quantity of 2 shows as "X 2".
		holder.number.setText("X " + data.getBuyCount());
		loader.showImageAsyn(holder.picture, data.getPictureUrl(), R.drawable.pic_productlist_loading);
		return convertView;
	}

	private class ViewHolder {
		ImageView picture;
		TextView name;
		TextView price;
		TextView number;
	}
}
