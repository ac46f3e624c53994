/*
 * Binds a date picker and a time picker to a TextView through one shared Calendar. getShowTime
 * seeds the Calendar from the text. prepare copies it into both pickers and installs listeners,
 * and each picker change updates the Calendar and rewrites the text in the chosen pattern. Call
 * getShowTime before prepare, or the pickers start at the moment this object was created.
 */
package com.zenrenor.mall.widget.time;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenrenor.mall.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 日期和时间选择（配送时间，yyyy-MM-dd HH:mm）：转动选择器就把选中的值写进 TextView */
public class DateSelector {

	private final TextView textView;
	private final SimpleDateFormat format;
	/**
	 * Shared by both pickers, so a date change keeps the chosen hour and minute, and a time change
	 * keeps the chosen day.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final View view;
	private final DatePicker datePicker;
	protected final TimePicker timePicker;

	public DateSelector(Context context, TextView textView) {
		this(context, textView, "yyyy-MM-dd HH:mm");
	}

	protected DateSelector(Context context, TextView textView, String pattern) {
		this.textView = textView;
		// One formatter both reads the starting text and writes the result, so the text keeps the
		// same pattern.
		this.format = new SimpleDateFormat(pattern);
		view = LayoutInflater.from(context).inflate(R.layout.date_selector, null);
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);
	}

	public View getView() {
		return view;
	}

	/** 从文本里的时间开始选，文本不是这个格式时从现在开始 */
	public void getShowTime(String text) {
		try {
			calendar.setTime(format.parse(text));
		} catch (ParseException e) {
			// Any text that does not parse with the pattern, such as empty text, starts the
			// pickers at the current time.
			calendar.setTimeInMillis(System.currentTimeMillis());
		}
	}

	public void prepare() {
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		// The listener is set after setHour and setMinute, so prepare itself does not rewrite the
		// text; only later changes do.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				textView.setText(format.format(calendar.getTime()));
			}
		});
		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged both ways.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// set(year, month, day) leaves the hour and minute in the Calendar
						// untouched.
						calendar.set(year, monthOfYear, dayOfMonth);
						textView.setText(format.format(calendar.getTime()));
					}
				});
	}
}
