/*
 * Shows coupons as rows with amount, minimum spend, name and expiry. The usable field picks the
 * colours: red and black text when true, grey otherwise. It is protected so subclasses can set it,
 * and it applies to every row at once.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.CouponData;

import java.util.List;

/**
 * 下单时可用的优惠券
 */
public class CouponsAdaper extends BaseAdapter {

	private List<CouponData> list;
	private LayoutInflater mInflater;
	private Context context;
	protected boolean usable = true;

	public CouponsAdaper(List<CouponData> list, Context context) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_coupon, null);
			holder = new ViewHolder();
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.lower = (TextView) convertView.findViewById(R.id.lower_money);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponData data = list.get(position);
		// Amounts are joined into the text as returned, with no price formatting.
		holder.money.setText("￥" + data.getMoney());
		holder.lower.setText("满" + data.getLowerMoney() + "元可用");
		holder.name.setText(data.getName());
		holder.date.setText("有效期至 " + data.getDate());
		// Both colours are set on every bind, so a recycled row never keeps an earlier row's
		// colour.
		holder.money.setTextColor(usable ? context.getResources().getColor(R.color.red) : Color.GRAY);
		holder.name.setTextColor(usable ? context.getResources().getColor(R.color.word_black) : Color.GRAY);
		return convertView;
	}

	private class ViewHolder {
		TextView money;
		TextView lower;
		TextView name;
		TextView date;
	}
}
