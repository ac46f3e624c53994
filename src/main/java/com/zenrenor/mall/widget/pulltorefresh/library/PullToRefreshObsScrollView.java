/*
 * A pull-up container around an ObsScrollView. It installs its own hook as the inner view's scroll
 * listener, forwards each change to the caller's ScrollViewListener, and calls onReachEnd once the
 * view cannot scroll further down. Callers set their listener on this class, because setting one
 * on the inner view directly would replace the hook.
 */
package com.zenrenor.mall.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshObsScrollView extends PullToRefreshBase<ScrollView> {

	private ScrollViewListener scrollViewListener;

	public PullToRefreshObsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((ObsScrollView) getRefreshableView()).setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				if (scrollViewListener != null)
					scrollViewListener.onScrollChanged(x, y, oldx, oldy);
				// Every scroll event at the bottom calls this; the refreshing flag in onReachEnd
				// keeps it to one request per load.
				if (!getRefreshableView().canScrollVertically(1))// 滚到了底部
					onReachEnd();
			}
		});
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ObsScrollView(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/** 回到顶部 */
	public void scrollToTop() {
		getRefreshableView().scrollTo(0, 0);
	}
}
