/*
 * Filters an EditText so it keeps only ASCII digits, ASCII letters and common CJK ideographs. The
 * text is rewritten on each change, and the caret is then placed at the end. onTextChanged
 * rewrites through setText, which fires this watcher again; textFlag blocks that nested rewrite,
 * and afterTextChanged re-arms it.
 */
package com.zenrenor.mall.listener;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTextWatcher implements TextWatcher {

	private EditText et;
	private boolean flag = true;

	public CustomTextWatcher(EditText et) {
		super();
		this.et = et;
	}

	/**
	 * Snapshot from beforeTextChanged, taken only while start is 0; afterTextChanged resets start
	 * to 0 for the next edit.
	 */
	private int length = 0;
	private int start = 0;
	private int after = 0;
	private int count = 0;
	private boolean textFlag = true;

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (textFlag) {
			textFlag = false;
			String text = et.getText().toString();
			String textValue = getTextValue(text);
			et.setText("" + textValue);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (this.start == 0) {
			this.length = s.length();
			this.start = start;
			this.count = count;
			this.after = after;
		}
	}

	public void afterTextChanged(Editable s) {
		int cursor = 0;
		if (s.length() == 0) {
			cursor = 0;
		} else {
			if (s.length() == 1) { // 刚输入一个字符
				if (start == 0) { // 第一个字符
					if (after == 1) { // 光标位置在第一个字符后
						cursor = 1;
					}
				} else if (start == 1) { // 已经输入了第一个字符，第二个符
					cursor = 1;
				}
			} else { // 已经输入了两个或两个以上的字符
				cursor = start + after - count;
			}
		}

		if (s.length() != 0) {
			if (s.length() < length) {
				cursor++;
			}
		}

		// The caret ends after the last character, e.g. position 4 for "ab1中".
		cursor = s.length();

		if (s.length() < cursor) {
		}

		if (cursor < 0) {
			cursor = 0;
		}

		if (s instanceof Spannable) {
			Spannable spanText = (Spannable) s;
			Selection.setSelection(spanText, cursor);
			start = 0;
		}
		textFlag = true;
	}

	/**
	 * 汉字、字母、数字验证
	 * 
	 * @param str
	 * @return 字母、数字、汉字组成的字符串
	 */
	private String getTextValue(String str) {
		String s = new String();
		for (int i = 0; i < str.length(); i++) {
			String text = str.substring(i, i + 1);
			Log.i("text_info", text);
			// 验证数字
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(text);
			if (m.matches()) {
				s = s + text;
			}
			// 验证字母
			p = Pattern.compile("[a-zA-Z]");
			m = p.matcher(text);
			if (m.matches()) {
				s = s + text;
			}
			// 验证汉字
			p = Pattern.compile("[\u4e00-\u9fa5]");
			m = p.matcher(text);
			if (m.matches()) {
				s = s + text;
			}
		}
		return s.trim();
	}
}
