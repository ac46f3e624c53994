/*
 * Pages a fixed set of ImageViews without end by reusing them instead of creating pages. With 3
 * images there are 3000 pages and page 4 shows image 1. setImage swaps a bitmap into one of those
 * views in place.
 */
package com.zenrenor.mall.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WellComeAdapter extends PagerAdapter {

	private ImageView[] views;

	public WellComeAdapter(ImageView[] views) {
		this.views = views;
	}

	public void setImage(int index, Bitmap bitmap) {
		views[index].setImageBitmap(bitmap);
	}

	// 循环轮播：页数取一个足够大的值，第 position 页显示第 position % length 张图
	@Override
	public int getCount() {
		return views.length * 1000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views[position % views.length];
		// With few images, a view can be asked for again while still attached, and addView throws
		// if the child already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
