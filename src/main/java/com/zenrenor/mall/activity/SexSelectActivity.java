/*
 * Picker that returns a sex label to the calling activity. Tapping one of three rows finishes with
 * RESULT_OK and the chosen text under "sex"; the back button finishes with RESULT_CANCELED and no
 * data.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrenor.mall.R;

public class SexSelectActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout secret, man, woman;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex_select);

		secret = (RelativeLayout) findViewById(R.id.item1);
		man = (RelativeLayout) findViewById(R.id.item2);
		woman = (RelativeLayout) findViewById(R.id.item3);
		backButton = (ImageView) findViewById(R.id.back_button);

		backButton.setOnClickListener(this);
		secret.setOnClickListener(this);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
	}
	
	/**
	 * Makes no network requests, so there are no messages to handle.
	 */
	@Override
	public void handleMessageUpdate(Message msg) {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;

		intent = new Intent();
		bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back_button:
			this.setResult(RESULT_CANCELED);
			this.finish();
			// Returns so the shared RESULT_OK path below is not reached.
			return;
		case R.id.item1:
			bundle.putString("sex", "保密");
			break;
		case R.id.item2:
			bundle.putString("sex", "男");
			break;
		case R.id.item3:
			bundle.putString("sex", "女");
			break;
		// Any other id falls back to the undisclosed label, the same as item1.
		default:
			bundle.putString("sex", "保密");
			break;
		}
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
}
