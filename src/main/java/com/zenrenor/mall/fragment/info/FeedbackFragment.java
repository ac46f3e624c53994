/*
 * Collects free-text feedback and submits it. HttpClient's static clickable flag guards the send,
 * so a second tap while a request is pending sends nothing. The reply, tagged 7799, arrives in
 * handleMessageUpdate. It shows the server message, re-enables the flag and, on State 1, pops this
 * fragment three seconds later.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

	private ImageView backButton;

	private EditText editFeedBack;
	private Button submitButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_feedback,
				container, false);
		backButton = (ImageView) contentView.findViewById(R.id.back_button);
		editFeedBack = (EditText) contentView.findViewById(R.id.edit_feed_back);
		submitButton = (Button) contentView.findViewById(R.id.submit_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editFeedBack.getText().toString();
				// Empty input only shows a prompt; text made only of spaces passes this check and
				// is sent.
				if (content == null || content.equals("") || content.length() == 0) {
					Toast.makeText(getActivity(), "请输入反馈信息，谢谢", Toast.LENGTH_SHORT).show();
				} else {
					if (HttpClient.isClickable()) {
						// The request code 7799 must match the case in handleMessageUpdate.
						new HttpClient(getActivity(), handler).feedBack(7799,  content);
						HttpClient.setClickable(false);
					}
				}
			}
		});

		return contentView;
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case 7799:
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				String message = jsonObject.getString("Message");
				if (jsonObject.getInt("State") == 1) {
					Toast.makeText(getActivity(), message + "  三秒后退出该页面", Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Skips the pop when the fragment is no longer resumed after the
							// delay.
							if (isResumed())
								getActivity().getSupportFragmentManager().popBackStack();
						}
					}, 3000);
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on success, on failure and after a parse error, so the submit button works
			// again.
			HttpClient.setClickable(true);
			break;
		
		}
	}
}
