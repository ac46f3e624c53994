/*
 * Receives the new and the previous scroll offsets of an ObsScrollView.
 */
package com.zenrenor.mall.widget.pulltorefresh.library;

public interface ScrollViewListener {
	void onScrollChanged(int x, int y, int oldx, int oldy);
}
