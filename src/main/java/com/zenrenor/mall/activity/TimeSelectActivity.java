/*
 * Picks a delivery time and returns it to the caller as "time": either the fixed
 * immediate-delivery label or the date text shown in txtDate. The two check boxes are not
 * clickable themselves. Taps on their surrounding zones set them, keeping exactly one checked.
 * Choosing a set time opens a bottom PopupWindow holding a DateSelector bound to txtDate. The
 * popup is dismissed by tapping the same zone again, by Back, or by a touch the activity receives.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.widget.time.DateSelector;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeSelectActivity extends BaseActivity implements OnClickListener {

	private ImageView backButton;
	private RelativeLayout devilerNowCheck, devilerSelectCheck;
	private CheckBox devilerNow, devilerSelect;
	private Button saveDeviler;
	private TextView txtDate;
	private DateSelector dateSelector;
	private PopupWindow window;
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_select);
		devilerNow = (CheckBox) findViewById(R.id.deliver_now);
		devilerSelect = (CheckBox) findViewById(R.id.deliver_select);
		saveDeviler = (Button) findViewById(R.id.save_button);
		txtDate = (TextView) findViewById(R.id.txt_date);

		// Turned off so only the zone handlers change the boxes, which keeps the pair mutually
		// exclusive.
		devilerNow.setClickable(false);
		devilerSelect.setClickable(false);

		saveDeviler.setOnClickListener(this);

		devilerNowCheck = (RelativeLayout) findViewById(R.id.deliver_now_zone);
		devilerSelectCheck = (RelativeLayout) findViewById(R.id.deliver_select_zone);

		devilerNowCheck.setOnClickListener(this);
		devilerSelectCheck.setOnClickListener(this);

		devilerNow.setChecked(true);

		// Seeds txtDate with the current time in yyyy-MM-dd HH:mm form; this text is handed to the
		// date selector and is what save returns when a set time is chosen.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String dateText = simpleDateFormat.format(date);
		txtDate.setText(dateText);

		dateSelector = new DateSelector(this, txtDate);
		// This popup is never shown itself; the select-zone handler builds a new one each time it
		// opens the picker.
		window = new PopupWindow(dateSelector.getView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		if (window != null && window.isShowing()) {
			window.dismiss();
			// Nulled after dismiss so the isShowing checks see no popup until the next one is
			// built.
			window = null;
			return;
		} else {
			super.onBackPressed();
			return;
		}
	}

	@Override
	public void handleMessageUpdate(Message msg) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (window != null && window.isShowing()) {
			window.dismiss();
			window = null;
		}
		// Only touches that no child view consumed reach this method.
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.save_button:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Exactly one box is checked at any time, so one branch always runs and the result
			// always carries a time.
			if (devilerSelect.isChecked()) {
				bundle.putString("time", txtDate.getText().toString());
			} else if (devilerNow.isChecked()) {
				bundle.putString("time", "立即配送");
			}
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.deliver_now_zone:
			devilerNow.setChecked(true);
			devilerSelect.setChecked(false);
			break;
		case R.id.deliver_select_zone:
			// A second tap on the zone while the picker is open only closes it; the boxes stay as
			// they were.
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
				break;
			}
			devilerSelect.setChecked(true);
			devilerNow.setChecked(false);
			dateSelector = new DateSelector(this, txtDate);
			window = new PopupWindow(dateSelector.getView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			// The shown text is handed to the new selector before prepare() is called and the
			// popup shown.
			dateSelector.getShowTime(txtDate.getText().toString());
			dateSelector.prepare();
			window.setAnimationStyle(R.style.PopupAnimation);
			// Anchored to the addcost view, at the bottom edge with no offset.
			window.showAtLocation((View) findViewById(R.id.addcost), Gravity.BOTTOM, 0, 0);
			break;
		}
	}
}
