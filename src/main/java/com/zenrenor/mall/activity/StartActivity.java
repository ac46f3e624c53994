/*
 * Splash screen. On create it asks the server for a session id, sending the one stored in the
 * "sid" preferences, and the reply replaces the stored value. Each time it resumes, it copies
 * three bundled images to external storage if they are missing. After two seconds it opens
 * MainActivity and finishes; pausing cancels that timer, so leaving early stops the jump.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.ImageView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.BitmapTools;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {

	private ImageView startPic;
	private boolean flag = false;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		startPic = (ImageView) findViewById(R.id.picture);
		SharedPreferences sharedPreferences = getSharedPreferences("sid", MODE_PRIVATE);
		String s = sharedPreferences.getString("sid", "");
		// A stored id containing "!" or "/" is not sent; an empty string goes instead.
		if (s.indexOf("!") != -1 || s.indexOf("/") != -1) {
			s = "";
		}
		new HttpClient(this, handler).getSid(451, s);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		mTimer = new Timer();
		// The task runs on the Timer's own thread, not the UI thread.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				flag = true;
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StartActivity.this.startActivity(intent);
				StartActivity.this.finish();
			}
		}, 2 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume builds a new one each
		// time.
		mTimer.cancel();
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case 451:
			SharedPreferences sharedPreferences = getSharedPreferences("sid", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String s = (String) msg.obj;
			// Drops the first and last character of the reply: a five-character reply "[abc]" is
			// stored as "abc".
			s = s.substring(1, s.length() - 1);
			editor.putString("sid", s);
			editor.commit();
			break;
		default:
			break;
		}
	}

	private void initData() {
		File image1 = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/image1.png");
		File image2 = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/image2.png");
		File image3 = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/image3.png");
		// An IOException from any step skips the remaining images until the next resume.
		try {
			Bitmap bitmap;
			// Creates the ZSFMall folder before any file inside it is created.
			image1.getParentFile().mkdirs();
			// Each image is written only when its file is absent, so later launches skip the copy.
			if (!image1.exists()) {
				image1.createNewFile();
				bitmap = BitmapTools.RidToBitmap(R.drawable.image1, this);
				DataEditActivity.saveImage(bitmap, image1.getPath());
			}
			if (!image2.exists()) {
				image2.createNewFile();
				bitmap = BitmapTools.RidToBitmap(R.drawable.image2, this);
				DataEditActivity.saveImage(bitmap, image2.getPath());
			}
			if (!image3.exists()) {
				image3.createNewFile();
				bitmap = BitmapTools.RidToBitmap(R.drawable.image3, this);
				DataEditActivity.saveImage(bitmap, image3.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
