/*
 * A centred TextView used as a swipe menu entry. Its title setters hand off directly to TextView's
 * text, size and colour setters.
 */
package com.zenrenor.mall.widget.swipelistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** 菜单项：setBackground、setWidth（像素）沿用 TextView 的 */
public class SwipeMenuItem extends TextView {

	public SwipeMenuItem(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setTitle(String title) {
		setText(title);
	}

	/**
	 * The int goes to setTextSize(float), so the size is in scaled sp units.
	 */
	public void setTitleSize(int size) {
		setTextSize(size);
	}

	public void setTitleColor(int color) {
		setTextColor(color);
	}
}
