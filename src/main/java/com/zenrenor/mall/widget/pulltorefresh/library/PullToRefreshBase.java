/*
 * A vertical container that holds one scrollable view made by the subclass and reports reaching
 * its end as a load request to OnRefreshListener2.onPullUpToRefresh. The refreshing flag lets a
 * single request through until onRefreshComplete() clears it, so callers must call
 * onRefreshComplete() after each load or no later request is made. onPullDownToRefresh is never
 * called from this class.
 */
package com.zenrenor.mall.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 上拉加载的外壳：内部放一个可滚动的视图，滚到末尾时（PULL_FROM_END 模式）回调 onPullUpToRefresh，
 * 直到 onRefreshComplete() 之前只回调一次。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_END
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private Mode mode = Mode.DISABLED;
	private boolean refreshing = false;
	private OnRefreshListener2<T> listener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// This runs inside the superclass constructor, before the subclass's own fields are
		// initialized, so an implementation must not depend on those fields.
		refreshableView = createRefreshableView(context, attrs);
		// The inner view is built from the same attrs and can carry the layout's id; clearing it
		// leaves that id on the outer container only.
		refreshableView.setId(View.NO_ID);
		// super.addView skips the addView override below, which would otherwise try to add the
		// inner view into itself.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Only list-type views get end detection here; any other inner view needs its subclass to
		// call onReachEnd, as PullToRefreshObsScrollView does.
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new EndScrollListener());
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 布局里写在外壳中的子视图放进内部视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	/** 到达末尾：开始加载下一页 */
	protected void onReachEnd() {
		// An end reached while disabled, while a load is running, or with no listener is dropped
		// and not remembered; the user has to reach the end again.
		if (mode != Mode.PULL_FROM_END || refreshing || listener == null)
			return;
		refreshing = true;
		listener.onPullUpToRefresh(this);
	}

	private class EndScrollListener implements AbsListView.OnScrollListener {
		private boolean dragged = false;// 用户拖动过列表：拖动停在最后一行时加载下一页，每次拖动一次

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				dragged = true;
			} else if (scrollState == SCROLL_STATE_IDLE && dragged) {
				dragged = false;
				// The check runs when a drag comes to rest, so a drag followed by a fling that
				// stops on the last row still loads. With an empty list both sides can be -1, so
				// the count check keeps an empty list from asking for data.
				if (view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1)
					onReachEnd();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
