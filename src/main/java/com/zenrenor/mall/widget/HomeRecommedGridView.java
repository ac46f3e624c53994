/*
 * Measures the grid at its full content height, so that an enclosing scroll view does all of the
 * scrolling.
 */
package com.zenrenor.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 量出全部内容高度的 GridView，放在滚动视图里用 */
public class HomeRecommedGridView extends GridView {

	public HomeRecommedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size inside the bits MeasureSpec leaves free, since the
		// top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
