/*
 * Shows the fragment_loading layout as a static placeholder with no state or logic.
 */
package com.zenrenor.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrenor.mall.R;

/**
 * 页面内容出现之前显示的加载页
 */
public class LoadingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_loading, container, false);
	}
}
