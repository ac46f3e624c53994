/*
 * Each added item keeps its own width, fills the menu's height, and follows the items added before
 * it.
 */
package com.zenrenor.mall.widget.swipelistview;

import android.content.Context;
import android.widget.LinearLayout;

/** 一行左滑后露出的菜单：菜单项从左到右排列 */
public class SwipeMenu extends LinearLayout {

	public SwipeMenu(Context context) {
		super(context);
	}

	public void addMenuItem(SwipeMenuItem item) {
		addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
}
