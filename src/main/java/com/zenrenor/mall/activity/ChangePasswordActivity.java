/*
 * Resets the account password with a verification code. The user enters an 11-character phone
 * number, requests a code, then submits the code with a new password typed twice. The two requests
 * use request codes 9021 and UTIL_NEW_PASSWORD, and handleMessageUpdate shows the outcome of each.
 * Sending either request closes the static HttpClient clickable flag. Only the arrival of one of
 * those two replies reopens it, so further sends from this screen are ignored meanwhile. The code
 * button also stays disabled during a 40-step countdown.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码Activity
 * 
 * 
 */
public class ChangePasswordActivity extends BaseActivity {

	private ImageView backButton;
	private EditText phone;
	private EditText code;
	private EditText password;
	private EditText rePassword;
	private Button getCode;
	private Button submitButton;

	/**
	 * Seconds left in the resend countdown shown on getCode; 0 when idle.
	 */
	private int time = 0;

	public final static int UTIL_NEW_PASSWORD = 9023;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		init();
	}

	private void init() {

		mClickListener listener = new mClickListener();

		backButton = (ImageView) findViewById(R.id.back_button);
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		rePassword = (EditText) findViewById(R.id.password_again);
		getCode = (Button) findViewById(R.id.get_code);
		submitButton = (Button) findViewById(R.id.submit_button);

		backButton.setOnClickListener(listener);
		getCode.setOnClickListener(listener);
		submitButton.setOnClickListener(listener);

	}

	private class mClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// switch condition
			switch (v.getId()) {

			// BACK
			case R.id.back_button:
				finish();
				break;

			// Submit
			case R.id.submit_button:

				// Only the length (11 characters) is checked, not the content; a bad number stops
				// here with no toast, unlike the get-code branch.
				if (phone.getText() == null
						|| phone.getText().toString().equals("")
						|| phone.getText().toString().length() != 11) {
					break;
				}

				if (!password.getText().toString()
						.equals(rePassword.getText().toString())) {
					Toast.makeText(ChangePasswordActivity.this, "两次输入的密码不一致",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// 点击时间不能过快
				if (HttpClient.isClickable()) {

					// Runs only while the shared flag is open; when closed, the click does nothing
					// until the UTIL_NEW_PASSWORD or 9021 reply reopens it.
					new HttpClient(ChangePasswordActivity.this, handler)
							.newPassword(UTIL_NEW_PASSWORD, phone.getText()
									.toString(), password.getText().toString(),
									code.getText().toString());

					HttpClient.setClickable(false);
				}

				break;

			// Get Code
			case R.id.get_code:

				if (phone.getText() == null
						|| phone.getText().toString().equals("")
						|| phone.getText().toString().length() != 11) {
					Toast.makeText(ChangePasswordActivity.this, "手机号码格式不正确",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// 点击时间不能过快
				if (HttpClient.isClickable()) {

					new HttpClient(ChangePasswordActivity.this, handler)
							.getReCode(9021, phone.getText()
									.toString());

					// Countdown trace: the runnable first runs after 1 s and lowers time from 40
					// to 39. At 40 s it reaches 0 and reposts once more, so at about 41 s the
					// label resets and the button is clickable again.
					time = 40;
					getCode.setText("" + 40);
					getCode.setClickable(false);

					final Handler mhandler = new Handler();

					mhandler.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (time > 0) {

								time--;

								getCode.setText("" + time);

								// 1秒后再次执行
								mhandler.postDelayed(this, 1000);

							} else {

								getCode.setText("获取验证码");
								getCode.setClickable(true);
							}
						}
					}, 1000);
					// Closed only after the request and countdown are set up; case 9021 in
					// handleMessageUpdate reopens it.
					HttpClient.setClickable(false);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void handleMessageUpdate(Message msg) {

		JSONObject jsonObject;

		switch (msg.what) {

		// 获取验证码成功
		case 9021:

			HttpClient.setClickable(true);

			jsonObject = (JSONObject) msg.obj;

			// Success is a "State" of 1; otherwise the server's "Message" is shown, or a default
			// text when that key is absent.
			Toast.makeText(ChangePasswordActivity.this, jsonObject.optInt("State") == 1 ? "验证码已发送，请注意查收"
					: jsonObject.optString("Message", "验证码发送失败"), Toast.LENGTH_SHORT).show();
			break;

		// 更改密码成功
		case UTIL_NEW_PASSWORD:

			HttpClient.setClickable(true);

			jsonObject = (JSONObject) msg.obj;

			// CODE
			int stateCode = 0;

			// stateCode stays 0 when "State" is missing or not an integer, which leads to the
			// failure toast below.
			try {

				stateCode = jsonObject.getInt("State");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (stateCode == 1) {
				Toast.makeText(ChangePasswordActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ChangePasswordActivity.this, jsonObject.optString("Message", "修改失败"),
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}
}
