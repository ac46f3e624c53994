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
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private EditText phone;
	private EditText code;
	private EditText password;
	private EditText rePassword;
	private Button getCode;
	private Button submitButton;

	private int time = 0;

	public final static int UTIL_GET_CODE = 9021;
	public final static int UTIL_REGISTER = 9022;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		backButton = (ImageView) findViewById(R.id.back_button);
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		rePassword = (EditText) findViewById(R.id.password_again);
		getCode = (Button) findViewById(R.id.get_code);
		submitButton = (Button) findViewById(R.id.submit_button);

		backButton.setOnClickListener(this);
		getCode.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_button:
			if (phone.getText().toString().length() != 11) {
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!password.getText().toString().equals(rePassword.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			// 点击时间不能过快
			if (HttpClient.isClickable()) {
				new HttpClient(this, handler).register(UTIL_REGISTER, phone.getText().toString(),
						password.getText().toString(), code.getText().toString());
				HttpClient.setClickable(false);
			}
			break;
		case R.id.get_code:
			if (phone.getText().toString().length() != 11) {
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// 点击时间不能过快
			if (HttpClient.isClickable()) {
				new HttpClient(this, handler).getReCode(UTIL_GET_CODE, phone.getText().toString());

				time = 40;
				getCode.setText("" + time);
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
				HttpClient.setClickable(false);
			}
			break;
		}
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		// 获取验证码成功
		case UTIL_GET_CODE:
			HttpClient.setClickable(true);
			Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
			break;
		// 注册
		case UTIL_REGISTER:
			HttpClient.setClickable(true);
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				if (jsonObject.getInt("State") == 1) {
					Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
