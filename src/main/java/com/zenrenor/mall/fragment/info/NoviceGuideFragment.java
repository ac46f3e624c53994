/*
 * Main page of the help center: the back arrow finishes the host activity. The two question rows
 * each open an OrderQuestionFragment in R.id.info_zone through MyFragmentManager.SwitchFragment.
 * Its "type" argument is 1 for questions before ordering and 0 for questions after ordering. It
 * makes no network requests, so its message handler is empty.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.tools.MyFragmentManager;

/**
 * 帮助中心的主页面
 * 
 */

public class NoviceGuideFragment extends BaseFragment {
	/**
	 * view
	 */
	private TextView questionOrder; // 下单之前的问题
	private TextView whenQuestion;// 下单之后的问题
	private ImageView backButton; // 后退键

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_novice_guide, container,
				false);
		// 设置控件
		questionOrder = (TextView) view.findViewById(R.id.order_question);
		whenQuestion = (TextView) view.findViewById(R.id.when_question);
		backButton = (ImageView) view.findViewById(R.id.back_button);
		
		// 设置监听
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				getActivity().finish();
			}
		});
		whenQuestion.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//下单之后的问题的跳转
				Fragment fragment = new OrderQuestionFragment();
				Bundle bundle = new Bundle();
				// A type of 0 selects the after-order questions, and the other row passes 1.
				bundle.putInt("type", 0);
				fragment.setArguments(bundle);
				MyFragmentManager.SwitchFragment(getActivity()
						.getSupportFragmentManager(), fragment, true,
						R.id.info_zone);
			}
		});
		questionOrder.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//下单之前的问题的跳转
				Fragment fragment = new OrderQuestionFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				fragment.setArguments(bundle);
				MyFragmentManager.SwitchFragment(getActivity()
						.getSupportFragmentManager(), fragment, true,
						R.id.info_zone);
			}
		});
		return view;
	}

	/**
	 * Left empty because this fragment never starts a request that would post a message.
	 */
	@Override
	protected void handleMessageUpdate(Message msg) {

	}
}
