/*
 * The parent is built with a day-only pattern and the time picker is then hidden, so only date
 * changes rewrite the text.
 */
package com.zenrenor.mall.widget.time;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** 生日选择（yyyy-MM-dd）：只有日期 */
public class BirthDayDateSelector extends DateSelector {

	public BirthDayDateSelector(Context context, TextView textView) {
		super(context, textView, "yyyy-MM-dd");
		timePicker.setVisibility(View.GONE);
	}
}
