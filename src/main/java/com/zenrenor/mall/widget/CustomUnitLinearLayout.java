/*
 * Lays children out in rows that wrap when the next child no longer fits. onMeasure first measures
 * every child against the parent's specs, then runs place() without positioning anything to add up
 * the row heights. onLayout runs place() again with the final width and positions each child. Both
 * passes compute the content width the same way, so the row breaks used for the height match the
 * ones used for layout.
 */
package com.zenrenor.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** 子视图从左到右排，一行放不下就换行（热门搜索词、规格选项） */
public class CustomUnitLinearLayout extends LinearLayout {

	public CustomUnitLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width comes straight from the spec size, and the height is the rows' total plus the
		// top and bottom padding.
		int height = place(width - getPaddingLeft() - getPaddingRight(), false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** 按行排开子视图，返回排完的总高度 */
	private int place(int width, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A row breaks only when it already holds a child (x > 0), so a child wider than the
			// whole line still gets a row to itself. Example with width 300 and three children of
			// 120: the third starts at x 240, 240 + 120 = 360 > 300, so it moves down by the first
			// row's height.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x + lp.leftMargin;
				int top = getPaddingTop() + y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// Earlier rows plus the tallest child of the last row; this is 0 when no child is visible.
		return y + rowHeight;
	}
}
