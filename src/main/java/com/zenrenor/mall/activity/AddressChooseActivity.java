/*
 * Lets the user type a neighbourhood or street name and returns it to the calling activity as the
 * "address" extra with RESULT_OK. The back button closes the screen without setting a result.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrenor.mall.R;

/**
 * 首页选择收货地址：输入小区或街道，返回 address
 */
public class AddressChooseActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private EditText addressEdit;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choose);

		backButton = (ImageView) findViewById(R.id.back_button);
		addressEdit = (EditText) findViewById(R.id.address);
		submitButton = (Button) findViewById(R.id.submit_button);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_button:
			// The text is trimmed, so input made only of spaces counts as empty. In that case the
			// screen stays open with a hint instead of returning.
			String address = addressEdit.getText().toString().trim();
			if (address.equals("")) {
				Toast.makeText(this, "请输入小区或街道名称", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * This screen starts no requests, so there are no handler messages for it to process.
	 */
	@Override
	public void handleMessageUpdate(Message msg) {

	}

}
