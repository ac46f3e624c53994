/*
 * Base for fragments that receive asynchronous results. The handler forwards every message to
 * handleMessageUpdate on the thread it was created on. The progress methods delegate to the host
 * activity, which must be a BaseActivity.
 */
package com.zenrenor.mall.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.zenrenor.mall.activity.BaseActivity;

/**
 * 各页面 Fragment 的基类：handler 把网络回调交给 handleMessageUpdate，
 * 加载框由所在的 BaseActivity 显示
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Created when the fragment object is constructed, so the fragment must be built on a thread
	 * with a Looper, normally the main thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMessageUpdate(msg);
		}
	};

	protected abstract void handleMessageUpdate(Message msg);

	public void showProgress() {
		BaseActivity activity = (BaseActivity) getActivity();
		// getActivity is null once the fragment is detached, so a late callback does nothing
		// instead of throwing.
		if (activity != null)
			activity.showProgress();
	}

	public void dismissProgress() {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null)
			activity.dismissProgress();
	}
}
