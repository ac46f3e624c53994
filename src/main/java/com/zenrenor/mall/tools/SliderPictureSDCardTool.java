/*
 * Downloads a slider image through HttpUtil, keeps it as a JPEG at the given cache file and
 * reports the file to a Handler. The message carries what UTIL_SLIDER_IMAGE, obj the file Uri and
 * arg1 an index read from the path. getBitmapUri returns the cache Uri at once, before the
 * download ends, so callers learn the outcome only through the message. An existing cache file is
 * reused unless isClear is set, in which case it is deleted and rewritten.
 */
package com.zenrenor.mall.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.http.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class SliderPictureSDCardTool {
	private Context context;
	private Uri uri;

	public SliderPictureSDCardTool(Context context) {
		super();
		this.context = context;
	}

	public Uri getBitmapUri(String url, final File cache, final boolean isClear, final Handler handler) throws IOException {
		// 下载资源
		HttpUtil.getByte(context, url, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				// Only status 200 is handled; any other success code sends no message.
				if (statusCode == HttpStatus.SC_OK) {
					Bitmap bitmap = null;
					if (cache.exists()) {
						if (isClear) {
							cache.delete();
						} else {
							uri = Uri.fromFile(cache);
							Message message = new Message();
							message.what = MainActivity.UTIL_SLIDER_IMAGE;
							message.obj = uri;
							String path = cache.getPath();
							// arg1 is the character just before the last four: "/x/slide3.jpg"
							// gives 3. Names must therefore end in one digit plus a four-character
							// extension, or Integer.valueOf throws.
							message.arg1 = Integer.valueOf(path.substring(path.length() - 5, path.length() - 4));
							handler.sendMessage(message);
							return;
						}

					}
					Log.e("test", cache.getPath());
					try {
						cache.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					BufferedOutputStream outputStream = null;
					try {
						outputStream = new BufferedOutputStream(new FileOutputStream(cache));
						// The bytes are decoded and re-encoded as JPEG at quality 80, so the file
						// holds the re-encoded image, not the downloaded bytes.
						bitmap = BitmapTools.Bytes2Bimap(binaryData);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
						outputStream.flush();
						Log.e("hello", cache.length() + "`````" + binaryData.length);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					Log.e("uri_log", cache.getPath() + "size=" + cache.length());
					uri = Uri.fromFile(cache);
					Message message = new Message();
					message.what = MainActivity.UTIL_SLIDER_IMAGE;
					message.obj = uri;
					String path = cache.getPath();
					message.arg1 = Integer.valueOf(path.substring(path.length() - 5, path.length() - 4));
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				// 下载失败也告知调用方（显示已缓存的图片，若有），免得首页一直等待轮播图
				String path = cache.getPath();
				// The cache Uri is sent whether or not the file exists, with arg2 0.
				handler.sendMessage(handler.obtainMessage(MainActivity.UTIL_SLIDER_IMAGE, Integer.valueOf(path.substring(path.length() - 5, path.length() - 4)), 0, Uri.fromFile(cache)));
			}
		});
		return Uri.fromFile(cache);
	}

	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}
		return sb.toString();
	}

}
