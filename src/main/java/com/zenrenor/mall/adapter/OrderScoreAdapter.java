/*
 * Rating rows for ordered goods, each with image, name, a star bar and a comment box. Input is
 * saved per item position in two maps that the caller reads through getRatingBars and
 * getEditTexts. The constructor fills them with 5 stars and empty text for every item present at
 * that moment, so items added later would have no entries. Listeners are attached once per
 * inflated row and write to holder.position, which each bind updates so a recycled row saves to
 * the item it now shows.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.http.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class OrderScoreAdapter extends BaseAdapter {

	private List<CartGoodsData> list;
	private LayoutInflater mInflater;
	private ImageLoader loader = new ImageLoader();
	// false：只显示第一件商品；展开后为 true，显示全部
	private boolean flag = false;
	// 每件商品的星级与评价，未显示的商品也有默认值
	private HashMap<Integer, Integer> ratingBars = new HashMap<Integer, Integer>();
	private HashMap<Integer, String> editTexts = new HashMap<Integer, String>();

	public OrderScoreAdapter(List<CartGoodsData> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			ratingBars.put(i, 5);
			editTexts.put(i, "");
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public HashMap<Integer, Integer> getRatingBars() {
		return ratingBars;
	}

	public HashMap<Integer, String> getEditTexts() {
		return editTexts;
	}

	@Override
	public int getCount() {
		// For example, 4 items show 1 until flag is true, and an empty list shows 0.
		return flag ? list.size() : Math.min(1, list.size());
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_score, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.comment = (EditText) convertView.findViewById(R.id.comment);
			holder.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Zero stars is not allowed: the bar is pushed back to 1, which fires this
					// listener again and stores 1.
					if (rating < 1) {
						ratingBar.setRating(1);
						return;
					}
					ratingBars.put(holder.position, (int) rating);
				}
			});
			holder.comment.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					editTexts.put(holder.position, s.toString());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must come before setRating and setText below, because those calls fire the listeners,
		// which then write the item's own stored values back to the new position.
		holder.position = position;
		holder.name.setText(list.get(position).getName());
		holder.rating.setRating(ratingBars.get(position));
		holder.comment.setText(editTexts.get(position));
		loader.showImageAsyn(holder.picture, list.get(position).getPictureUrl(), R.drawable.pic_productlist_loading);
		return convertView;
	}

	private class ViewHolder {
		int position;
		ImageView picture;
		TextView name;
		RatingBar rating;
		EditText comment;
	}
}
