/*
 * Shows a contact menu of three rows plus a back icon, all sharing one click handler. Two rows
 * open BaseInfoActivity with a "from" extra that names the info tab to show. One row starts a
 * phone call, and back finishes the activity.
 */
package com.zenrenor.mall.fragment.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.fragment.BaseFragment;

public class ContactCenterFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView backButton;
	private RelativeLayout noviceGuide;
	private RelativeLayout shopService;
	private RelativeLayout callUs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_contact_center,
				container, false);
		noviceGuide = (RelativeLayout) contentView.findViewById(R.id.item1);
		shopService = (RelativeLayout) contentView.findViewById(R.id.item2);
		callUs = (RelativeLayout) contentView.findViewById(R.id.item3);
		backButton = (ImageView) contentView.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		noviceGuide.setOnClickListener(this);
		shopService.setOnClickListener(this);
		callUs.setOnClickListener(this);

		return contentView;
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
	}

	@Override
	public void onClick(View v) {
		// The bundle is used only by the two rows that fall through to the shared launch below;
		// the back and call cases return early.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back_button:
			getActivity().finish();
			return;
		case R.id.item1:
			bundle.putInt("from", BaseInfoActivity.TAB_INFO_NOVICE_GUIDE);
			break;
		case R.id.item2:
			// The second row maps to the about-us tab constant of BaseInfoActivity.
			bundle.putInt("from", BaseInfoActivity.TAB_INFO_ABOUT_US);
			break;
		case R.id.item3:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			startActivity(intent);
			return;
		}
		// Reached by the first and second rows, each carrying its own "from" value.
		Intent intent = new Intent(getActivity(), BaseInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}
}
