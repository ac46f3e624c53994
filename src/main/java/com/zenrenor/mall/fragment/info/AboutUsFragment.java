/*
 * Shows the about screen, and the view is built in one pass. A back icon pops the fragment back
 * stack, a version row asks UpdateTool to check for a newer release, and a label shows the
 * installed package's version name. Nothing arrives through the base class message handler, so its
 * override is empty.
 */
package com.zenrenor.mall.fragment.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.tools.UpdateTool;

public class AboutUsFragment extends BaseFragment {

	private ImageView backButton;
	private RelativeLayout version;
	private TextView versionCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_about_us,
				container, false);

		backButton = (ImageView) contentView.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		version = (RelativeLayout) contentView.findViewById(R.id.new_version);
		versionCode = (TextView) contentView.findViewById(R.id.version_text);
		// The manager is fetched once here and used in the try block below to read this app's own
		// package info.
		PackageManager manager = getActivity().getPackageManager();
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true argument is passed on every tap of this row; what it changes is decided
				// inside UpdateTool.
				new UpdateTool().checkVersion(getActivity(), true);
			}
		});

		try {
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			String appVersionName = info.versionName; // 版本名
			versionCode.setText("当前版本 " + appVersionName);

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the label keeps its layout text and the view is still
			// returned normally.
			e.printStackTrace();
		}
		return contentView;
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
	}
}
