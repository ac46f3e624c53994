/*
 * Reuses its superclass's phone, code and password screen, renaming the title and button to
 * register. On submit it validates the input and sends a register request. Messages other than
 * UTIL_REGISTER are passed to the superclass handler.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册Activity：与找回密码同一个界面，验证码的获取和倒计时由 ChangePasswordActivity 完成，提交时注册
 */
public class RegisterActivity extends ChangePasswordActivity implements View.OnClickListener {

	private EditText phone;
	private EditText code;
	private EditText password;
	private EditText rePassword;

	public final static int UTIL_REGISTER = 9022;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("注册");
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		rePassword = (EditText) findViewById(R.id.password_again);
		Button submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setText("注册");
		// A view holds only one click listener, so this replaces any the superclass set on the
		// button and submit runs this class's onClick.
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and only the first failure is shown. The phone must be exactly 11
		// characters, then both password fields must match; the code field is not checked here.
		if (phone.getText().toString().length() != 11) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (!password.getText().toString().equals(rePassword.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else if (HttpClient.isClickable()) {
			// 点击时间不能过快
			new HttpClient(this, handler).register(UTIL_REGISTER, phone.getText().toString(),
					password.getText().toString(), code.getText().toString());
			HttpClient.setClickable(false);
		}
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		// Only the register reply is handled here; everything else goes to the superclass.
		if (msg.what != UTIL_REGISTER) {
			super.handleMessageUpdate(msg);
			return;
		}
		// Re-enabled before parsing, so another attempt is possible even if the reply fails to
		// parse.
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
	}
}
