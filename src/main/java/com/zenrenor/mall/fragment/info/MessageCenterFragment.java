/*
 * Message center screen that only inflates its layout and wires the back button to close the host
 * activity. It ignores every handler message.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.BaseFragment;

/**
 * 消息中心
 */
public class MessageCenterFragment extends BaseFragment {

	private ImageView backButton; // 后退键

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_center, container, false);
		backButton = (ImageView) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the activity, rather than popping a back stack entry, closes the whole
				// screen this fragment sits in.
				getActivity().finish();
			}
		});
		return view;
	}

	/**
	 * Left empty because this fragment starts no requests through the inherited handler.
	 */
	@Override
	protected void handleMessageUpdate(Message msg) {
	}
}
