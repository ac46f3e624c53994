/*
 * Shows the user's profile header (avatar, nickname, growth value, level and points) and sends
 * taps on the menu rows to other activities, most of them only after a login check. Each resume
 * runs LoadIcon, which fills the header from cached user data, or asks the server for fresh user
 * info when the static updateFlag is set. The server reply is handled under what-code 9060 in
 * handleMessageUpdate. It caches the data, downloads the avatar to external storage, clears
 * updateFlag, asks for points again and calls LoadIcon so the cache branch fills the views. Points
 * arrive under 9088, and a finished login comes back through onActivityResult with request code 4.
 */
package com.zenrenor.mall.fragment.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.AllOrderActivity;
import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.activity.DataEditActivity;
import com.zenrenor.mall.activity.LoginActivity;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.data.UserData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.UserDataTool;
import com.zenrenor.mall.widget.CircularImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * view
	 */
	private LinearLayout messageButton; // 消息中心键
	private LinearLayout settingButton; // 设置键
	private LinearLayout dataEditButton;// 个人资料编辑键
	private RelativeLayout integralButton;// 积分键
	private LinearLayout couponsButton; // 优惠券键
	private LinearLayout collectionButton;// 收藏键
	private LinearLayout allOrderButton;// 全部订单键
	private LinearLayout serviceButton; // 申请售后键
	private TextView loginButton; // 登录/注册
	private LinearLayout LoginZone; // 个人头像区域
	private TextView pointMessage; // 积分
	private TextView growUpMessage; // 总的成长值
	private TextView levelText; // 等级
	private ImageView levelPicture; // 等级图片
	private CircularImage userPhoto; // 头像
	RatingBar ratingBar;

	/**
	 * data
	 */
	public static boolean updateFlag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container,
				false);
		init(view);

		// 设置选项栏的选中项
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).selectItem(MainActivity.TAB_INFO);
		}

		// 请求积分
		new HttpClient(this, handler).getIntegral(9088, 1);

		// userPhoto is looked up here rather than in init. It must be set before onResume runs
		// LoadIcon, which uses it on every branch.
		userPhoto = (CircularImage) view.findViewById(R.id.cover_user_photo);

		return view;
	}

	/**
	 * init the view
	 */
	private void init(View view) {
		messageButton = (LinearLayout) view
				.findViewById(R.id.message_center_text);
		settingButton = (LinearLayout) view.findViewById(R.id.setting_text);
		dataEditButton = (LinearLayout) view.findViewById(R.id.data_edit_text);
		integralButton = (RelativeLayout) view.findViewById(R.id.integral_text);
		couponsButton = (LinearLayout) view.findViewById(R.id.coupons_text);
		collectionButton = (LinearLayout) view.findViewById(R.id.collection_text);
		allOrderButton = (LinearLayout) view.findViewById(R.id.all_order_text);
		serviceButton = (LinearLayout) view.findViewById(R.id.service_text);
		loginButton = (TextView) view.findViewById(R.id.login_register_text);
		LoginZone = (LinearLayout) view.findViewById(R.id.LoginZone);
		pointMessage = (TextView) view.findViewById(R.id.point_message);
		growUpMessage = (TextView) view.findViewById(R.id.grow_up_message);
		levelText = (TextView) view.findViewById(R.id.level_text);
		levelPicture = (ImageView) view.findViewById(R.id.level_picture);

		LoginZone.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		dataEditButton.setOnClickListener(this);
		couponsButton.setOnClickListener(this);
		collectionButton.setOnClickListener(this);
		allOrderButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		integralButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Running on every resume means the header reflects a login, logout or profile edit made
		// in another activity.
		LoadIcon();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			if (resultCode == 200) {
				// A result of 200 from the login screen launched with request code 4 removes the
				// cached avatar file and asks for fresh user info, which returns under 9060.
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/ZSFMall/icon.png");
				if (file.isFile()) {
					file.delete();
				}
				new HttpClient(this, handler).getUserInfo(9060);
			}
			break;
		}

	}

	/**
	 * 点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle data = new Bundle();// 要跳转的数据
		// isGo starts true, so the message, setting and service rows open BaseInfoActivity with no
		// login check. The rows that call LoginFirst go on only when a token exists.
		boolean isGo = true;
		switch (v.getId()) {
		case R.id.message_center_text:
			data.putInt("from", BaseInfoActivity.TAB_INFO_MESSAGE);
			break;
		case R.id.setting_text:
			data.putInt("from", BaseInfoActivity.TAB_INFO_SETTING);
			break;
		case R.id.data_edit_text:
			// Data edit and all orders open their own activities and return early, which skips the
			// shared BaseInfoActivity launch at the end of the method.
			isGo = LoginFirst();
			if (isGo) {
				intent = new Intent(getActivity(), DataEditActivity.class);
				startActivity(intent);
			}
			return;
		case R.id.integral_text:
			isGo = LoginFirst();
			data.putInt("from", BaseInfoActivity.TAB_INFO_INTEGRAL);
			break;
		case R.id.coupons_text:
			isGo = LoginFirst();
			data.putInt("from", BaseInfoActivity.TAB_INFO_COUPONS);
			break;
		case R.id.collection_text:
			isGo = LoginFirst();
			data.putInt("from", BaseInfoActivity.TAB_INFO_COLLECTION);
			break;
		case R.id.all_order_text:
			if (LoginFirst()) {
				intent = new Intent(getActivity(), AllOrderActivity.class);
				startActivity(intent);
			}
			return;
		case R.id.service_text:
			 data.putInt("from", BaseInfoActivity.TAB_INFO_SERVICE);
			break;
		case R.id.login_register_text:
		case R.id.LoginZone:
			// Login is launched only when there is no token, so with a token, tapping the header
			// or its text does nothing. Request code 4 is the one onActivityResult checks.
			if (HttpClient.getToken() == null) {
				data.putInt("from", BaseInfoActivity.TAB_INFO_LOGIN);
				Intent loginIntent = new Intent(getActivity(),
						LoginActivity.class);
				startActivityForResult(loginIntent, 4);
			}
			return;
		default:
			break;
		}

		if (isGo) {
			// The "from" int put into the bundle above is the only extra this launch carries.
			intent = new Intent(getActivity(), BaseInfoActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	/**
	 * 加载头像
	 */
	private void LoadIcon() {
		// With no token, the else branch resets every header view to the logged-out defaults,
		// including "0/0" growth and "0" points.
		if (HttpClient.getToken() != null) {
			// 如果是真，则重新由服务器获取信息
			if (updateFlag) {
				new HttpClient(this, handler).getUserInfo(9060);
			}
			// 如果是假，则从缓存获取数据
			else {
				UserData data = new UserDataTool(getActivity()).getUserData();
				// If the cached data reports an error, only a toast asks the user to log in again,
				// and the views keep their previous content.
				if (!data.isError()) {
					Uri uri;
					File file = new File(data.getImageUrl());
					Log.e("test", data.getImageUrl());
					// The cached image path is shown from disk when that file exists. The URI is
					// set to null first because ImageView skips a repeat of the same URI, and the
					// clear forces a reload.
					if (file.isFile()) {
						Log.e("test", file.getPath());
						uri = Uri.fromFile(file);
						userPhoto.setImageURI(null);
						userPhoto.setImageURI(uri);
					} else {
						// When the avatar file is missing, the online URL from UserDataTool is
						// loaded asynchronously, showing a loading placeholder meanwhile.
						ImageLoader loader = new ImageLoader();
						loader.showImageAsyn(userPhoto,
								new UserDataTool(getActivity())
										.getOLImageUrl(),
								R.drawable.pic_home_loading);
					}
					loginButton.setText(data.getNikeName());
					// Shows current and total growth, for example 120 and 500 give "120/500".
					growUpMessage.setText(data.getNowGrowCount() + "/"
							+ data.getGrowCount());
					levelText.setText(data.getLevelName());
					ImageLoader loader = new ImageLoader();
					loader.showImageAsyn(levelPicture, data.getLevelImageUrl(),
							R.drawable.icon_membership_silver);
					// This closes the progress dialog that the 9060 handler opens just before it
					// calls LoadIcon.
					dismissProgress();
				} else {
					Toast.makeText(
							getActivity(),
							"啊哦，登录信息有问题，请重新登录试试",
							Toast.LENGTH_SHORT).show();
				}

			}
		} else {
			userPhoto.setImageURI(null);
			userPhoto.setImageBitmap(null);
			loginButton.setText("请登录");
			growUpMessage.setText("0/0");
			pointMessage.setText("0");
			levelText.setText("");
			levelPicture.setImageBitmap(null);
		}
	}

	/**
	 * 先登录才能有操作
	 * 
	 * @return 是否符合
	 */
	private boolean LoginFirst() {
		// Returns false and shows a toast when no token is set; any token counts as logged in.
		boolean flag = false;
		if (HttpClient.getToken() == null) {
			Toast.makeText(
					getActivity(),
					"请先登录",
					Toast.LENGTH_SHORT).show();
		} else
			flag = true;

		return flag;

	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case 9060:
			JSONObject data = (JSONObject) msg.obj;
			Log.e("test", data.toString());
			// The new user data is written to the cache before LoadIcon runs below, so the cache
			// branch reads the fresh values.
			UserData userData = new UserData(data);
			showProgress();
			new UserDataTool(getActivity()).writeData(userData);
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/ZSFMall/icon.png");
			try {
				// The file is created ahead of time, and the callback overwrites it (append false)
				// with a quality-100 JPEG of the downloaded bitmap, then shows that bitmap
				// directly.
				if (!file.isFile()) {
					file.createNewFile();
				}
				ImageLoader loader = new ImageLoader();
				loader.loadImageAsyn(userData.getImageUrl(),
						new ImageLoader.ImageCallback() {

							@Override
							public void loadImage(String url, Bitmap bitmap) {
								BufferedOutputStream bos;
								try {
									bos = new BufferedOutputStream(
											new FileOutputStream(
													Environment
															.getExternalStorageDirectory()
															.getPath()
															+ "/ZSFMall/icon.png",
													false));
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											100, bos);
									bos.flush();
									bos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								userPhoto.setImageBitmap(bitmap);
							}
						});

			} catch (IOException e) {
				e.printStackTrace();
			}

			// 重置updateFlag
			updateFlag = false;
			// 重新请求
			new HttpClient(this, handler).getIntegral(9088, 1);
			// updateFlag was cleared just above, so this call takes the cache branch instead of
			// asking for user info again; without that reset, each 9060 reply would start another
			// request.
			LoadIcon();
			break;
		case 9088:
			JSONObject json = (JSONObject) msg.obj;
			try {
				// Reads UserPonintsInfo.Conunt, with the keys spelled as the reply has them. On a
				// JSON error the points text stays unchanged.
				int point = json.getJSONObject("UserPonintsInfo").getInt(
						"Conunt");
				pointMessage.setText(point + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}
}
