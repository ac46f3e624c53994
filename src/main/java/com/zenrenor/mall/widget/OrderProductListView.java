/*
 * Measures the list at its full content height, so that an enclosing scroll view does the
 * scrolling instead of the list.
 */
package com.zenrenor.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 量出全部内容高度的 ListView，放在滚动视图里用 */
public class OrderProductListView extends ListView {

	public OrderProductListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because MeasureSpec keeps the mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
