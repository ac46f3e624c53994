/*
 * A ScrollView that passes each scroll offset change on to at most one listener, after its own
 * handling. Setting a listener replaces the previous one, and null stops the reports.
 */
package com.zenrenor.mall.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 把滚动位置的变化报给 ScrollViewListener 的 ScrollView */
public class ObsScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public ObsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(x, y, oldx, oldy);
	}
}
