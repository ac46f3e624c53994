/*
 * Shows and edits the user's profile: nickname, sex, birthday and avatar, plus links to password
 * change and address management. onCreate requests the profile with UTIL_USER_INFO, and
 * setDataMessage fills the views from each reply and stores it through UserDataTool. Name and sex
 * are edited in other activities whose results land in onActivityResult. The birthday is edited in
 * a popup BirthDayDateSelector bound to bDay, and the avatar by picking an album image. Each edit
 * ends in a putUserInfo built from the on-screen texts, and its reply triggers a fresh
 * UTIL_USER_INFO request, so the views are redrawn from the returned profile.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.UserData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.BitmapTools;
import com.zenrenor.mall.tools.UserDataTool;
import com.zenrenor.mall.widget.CircularImage;
import com.zenrenor.mall.widget.time.BirthDayDateSelector;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView name;
	private TextView sex;
	private TextView bDay;

	private ImageView headIconBackground;
	private ImageView backButton;
	private CircularImage headIcon;

	/**
	 * items[i] is looked up by ids[i]; both arrays hold six entries, matching the loop bound in
	 * onCreate.
	 */
	private RelativeLayout[] items = new RelativeLayout[6];
	private int[] ids = new int[] { R.id.item1, R.id.item2, R.id.item3,
			R.id.item4, R.id.item5, R.id.item6 };

	private BirthDayDateSelector dateSelector;
	/**
	 * Non-null and showing only while the birthday picker is open; closing it sets the field to
	 * null, and item4 builds a new one each time.
	 */
	private PopupWindow window;

	public static final int UTIL_USER_INFO = 9060;
	public static final int UTIL_EDIT_USER_INFO = 9061;
	public static final int UTIL_EDIT_USER_ICON = 9062;

	private View v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_data_edit);

		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex_setting_text);
		bDay = (TextView) findViewById(R.id.setting_text2);

		headIconBackground = (ImageView) findViewById(R.id.head_icon);
		backButton = (ImageView) findViewById(R.id.back_button);

		headIcon = (CircularImage) findViewById(R.id.cover_user_photo);

		backButton.setOnClickListener(this);
		// This first window is never shown; item4 replaces it before showing one.
		dateSelector = new BirthDayDateSelector(this, bDay);
		window = new PopupWindow(dateSelector.getView(),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

		new HttpClient(this, handler).getUserInfo(UTIL_USER_INFO);

		for (int i = 0; i < 6; i++) {
			items[i] = (RelativeLayout) findViewById(ids[i]);
			items[i].setOnClickListener(this);
		}

	}

	@Override
	public void onBackPressed() {
		// Back while the picker is open closes it and saves the profile instead of leaving the
		// screen.
		if (window != null && window.isShowing()) {
			window.dismiss();
			window = null;
			new HttpClient(this, handler).putUserInfo(UTIL_EDIT_USER_INFO,
					name.getText().toString(), gender(), bDay.getText().toString());
		} else {
			super.onBackPressed();
		}
	}

	/** 界面上显示的性别：男 1，女 2，其他 0 */
	private int gender() {
		String sexText = sex.getText().toString();
		// Round trip with setDataMessage: "保密", or any other text, maps back to 0.
		return sexText.equals("男") ? 1 : sexText.equals("女") ? 2 : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes the picker and saves, as back does; the event
		// is still passed to super.
		if (window != null && window.isShowing()) {
			window.dismiss();
			window = null;
			new HttpClient(this, handler).putUserInfo(UTIL_EDIT_USER_INFO,
					name.getText().toString(), gender(), bDay.getText().toString());
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {

		// While the picker is open, a click on any other view only closes it and saves; the return
		// drops that click's own action.
		if (v.getId() != R.id.item4) {
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
				new HttpClient(this, handler).putUserInfo(UTIL_EDIT_USER_INFO,
						name.getText().toString(), gender(), bDay.getText().toString());
				return;
			}
		}

		Bundle bundle = new Bundle();

		switch (v.getId()) {

		case R.id.back_button:
			finish();
			break;

		case R.id.item1:
			getImageFromAlbum();
			break;

		case R.id.item2:
			bundle.putString("name", name.getText().toString());
			Intent intent = new Intent(this, NameEditActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;

		case R.id.item3:
			Intent intent2 = new Intent(this, SexSelectActivity.class);
			startActivityForResult(intent2, 2);
			break;

		case R.id.item4:
			// Tapping the birthday row again closes the picker without saving; saving happens on
			// back, an outside touch, or a click on another row.
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
			} else {
				dateSelector = new BirthDayDateSelector(this, bDay);
				window = new PopupWindow(dateSelector.getView(),
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						false);
				// The selector is seeded with the date now in bDay before being shown at the
				// bottom, anchored to R.id.addcost.
				dateSelector.getShowTime(bDay.getText().toString());
				dateSelector.prepare();
				window.setAnimationStyle(R.style.PopupAnimation);
				window.showAtLocation((View) findViewById(R.id.addcost), Gravity.BOTTOM,
						0, 0);
			}
			break;

		case R.id.item5:
			Intent intent3 = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent3);
			break;

		case R.id.item6:
			bundle.putInt("from", BaseInfoActivity.TAB_INFO_ADDRESS);
			Intent intent1 = new Intent(this, BaseInfoActivity.class);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("test", resultCode + "");
		String str;
		String spath;

		// Request codes: 1 name editor, 2 sex picker, 3 album pick, 4 camera capture.
		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				str = data.getExtras().getString("name");
				name.setText(str);
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				str = data.getExtras().getString("sex");
				sex.setText(str);
			}
			break;

		case 3:

			// A cancelled album pick returns no data and leaves here; this is the only path that
			// skips the profile save at the end.
			if (data == null) {
				return;
			} else {
				showProgress();

				Uri uri = data.getData();
				Bitmap bitmap;

				spath = Environment.getExternalStorageDirectory().getPath()
						+ "/ZSFMall/icon.png";

				// Without a URI the image arrives as a "data" bitmap extra; this path uploads it
				// and breaks out, then still reaches the profile save below.
				if (uri == null) {

					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bitmap = (Bitmap) bundle.get("data");// 得到bitmap图片
						saveImage(bitmap, spath);
						new HttpClient(this, handler).editIcon(UTIL_EDIT_USER_ICON, spath);

						dismissProgress();
					}
					break;

				} else {

					bitmap = BitmapTools.uri2Bitmap(uri, this);

					// 照片压缩
					if (bitmap.getByteCount() > 200 * 1024) {
						// Shrink trace: a bitmap of 819200 bytes gives smll = 204800 / 819200 =
						// 0.25, so 0.35 is passed to BitmapTools.small; bitmaps up to 204800 bytes
						// are saved unchanged.
						float smll = 200 * 1024f / bitmap.getByteCount();
						bitmap = BitmapTools.small(bitmap, 0.1f + smll);
					}

					saveImage(
							bitmap,
							Environment.getExternalStorageDirectory().getPath()
									+ "/ZSFMall/icon.png");

				}

				// spath names the file just written, which every pick overwrites.
				new HttpClient(this, handler).editIcon(UTIL_EDIT_USER_ICON,
						spath);

			}

			break;

		case 4:
			Uri uri = data.getData();
			if (uri == null) {

				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.get("data");// 得到bitmap图片
					saveImage(
							bitmap,
							Environment.getExternalStorageDirectory().getPath()
									+ "/ZSFMall/icon.png");
				}
			}

			break;
		default:
			break;
		}

		// Runs after every result except the album cancel above, including cancelled name or sex
		// edits, and uses the same mapping as gender().
		String sexText = sex.getText().toString();
		if (sexText.equals("男")) {
			// man
			new HttpClient(DataEditActivity.this, handler).putUserInfo(
					UTIL_EDIT_USER_INFO, name.getText().toString(), 1, bDay
							.getText().toString());
		} else if (sexText.equals("女")) {
			// woman
			new HttpClient(DataEditActivity.this, handler).putUserInfo(
					UTIL_EDIT_USER_INFO, name.getText().toString(), 2, bDay
							.getText().toString());

		} else {
			// keep
			new HttpClient(DataEditActivity.this, handler).putUserInfo(
					UTIL_EDIT_USER_INFO, name.getText().toString(), 0, bDay
							.getText().toString());

		}

		showProgress();
	}

	@Override
	public void handleMessageUpdate(Message msg) {

		JSONObject jsonObject;

		switch (msg.what) {

		// 获取用户信息成功
		case UTIL_USER_INFO:

			jsonObject = (JSONObject) msg.obj;

			// Set message
			UserData userData = new UserData(jsonObject);
			setDataMessage(userData);

			dismissProgress();
			break;

		// 修改用户信息成功
		case UTIL_EDIT_USER_INFO:

			jsonObject = (JSONObject) msg.obj;

			try {
				// Any reply with a "Message" field triggers a refetch, whatever its content;
				// without that field the JSONException skips the refetch.
				String message = jsonObject.getString("Message");
				new HttpClient(this, handler).getUserInfo(UTIL_USER_INFO);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			dismissProgress();

			break;

		// 修改用户头像成功
		case UTIL_EDIT_USER_ICON:

			jsonObject = (JSONObject) msg.obj;

			// Set message
			UserData userData2 = new UserData(jsonObject);
			// The icon reply is parsed directly as a full user record.
			setDataMessage(userData2);

			dismissProgress();
			break;

		default:
			break;
		}
	}

	protected void getImageFromAlbum() {

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image comes back in onActivityResult under request code 3.
		intent.setType("image/*");// 相片类型

		startActivityForResult(intent, 3);
	}

	protected void getImageFromCamera() {

		Intent getImageByCamera;

		String state = Environment.getExternalStorageState();

		// The camera starts only when external storage is mounted; otherwise a toast asks for an
		// SD card and nothing starts.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			getImageByCamera = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImageByCamera, 4);
		} else {
			Toast.makeText(DataEditActivity.this, "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any file at spath, and recycles it after
	 * a successful write, so callers must not use it afterwards. Returns false on any exception,
	 * in which case the bitmap is not recycled; the stream is closed in both cases.
	 */
	public static boolean saveImage(Bitmap photo, String spath) {

		boolean isFinished = false;

		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			// 把bitmap 释放掉
			photo.recycle();
			isFinished = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFinished;
	}

	public void setDataMessage(UserData userData) {

		// name
		name.setText(userData.getNikeName());

		// sex
		switch (userData.getSex()) {
		// 0 shows "保密"; a value outside 0 to 2 leaves the previous text in place.
		case 0:
			sex.setText("保密");
			break;

		case 1:
			sex.setText("男");
			break;

		case 2:
			sex.setText("女");
			break;
		default:
			break;
		}

		// Bday
		String date = userData.getBday();
		// The birthday must contain a "T": "1990-05-01T00:00:00" becomes "1990-05-01", while
		// without one indexOf gives -1 and substring throws.
		String date1 = date.substring(0, date.indexOf("T"));
		bDay.setText(date1);
		

		// Image
		ImageLoader loader = new ImageLoader();
		// Loads the avatar asynchronously, with the default avatar drawable as placeholder.
		loader.showImageAsyn(headIcon, userData.getImageUrl(), R.drawable.icon_membership_edit_avatar);

		// Every profile shown is also saved locally through UserDataTool.
		new UserDataTool(this).writeData(userData);
	}

}
