/*
 * Callback given a SwipeMenu to fill with items through addMenuItem.
 */
package com.zenrenor.mall.widget.swipelistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
