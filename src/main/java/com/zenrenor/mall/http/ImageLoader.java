/*
 * Loads images by path, with an in-memory cache per loader instance. loadImageAsyn returns a
 * cached bitmap at once, or starts a download and returns null, then caches the bitmap and calls
 * back only if the bytes decode. showImageAsyn builds on it: it shows a placeholder meanwhile and
 * tags the ImageView with the URL, so a late callback paints only a view still waiting for that
 * URL.
 */
package com.zenrenor.mall.http;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.zenrenor.mall.tools.BitmapTools;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 网络图片异步加载，下载过的图片缓存在内存中
 */
public class ImageLoader {

	// 本加载器的缓存：图片地址 -> Bitmap
	private HashMap<String, Bitmap> caches = new HashMap<String, Bitmap>();

	public interface ImageCallback {
		void loadImage(String path, Bitmap bitmap);
	}

	public HashMap<String, Bitmap> getCaches() {
		return caches;
	}

	/**
	 * 已缓存则直接返回；否则下载，完成后缓存并回调，返回 null。
	 * 不是完整地址的图片名从服务器的 img/ 下载
	 */
	public Bitmap loadImageAsyn(final String path, final ImageCallback callback) {
		// The cache key is the path exactly as given, so a bare name and its full URL are stored
		// as two separate entries.
		if (caches.containsKey(path)) {
			return caches.get(path);
		}
		String url = path;
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			url = System.getProperty("mall.server", "http://127.0.0.1:8080/") + "img/" + path;
		}
		HttpUtil.getByte(null, url, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				Bitmap bitmap = BitmapTools.Bytes2Bimap(binaryData);
				if (bitmap != null) {
					// A failed download or undecodable bytes leaves no entry and no callback, so
					// the placeholder stays and the next call tries again.
					caches.put(path, bitmap);
					callback.loadImage(path, bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			}
		});
		return null;
	}

	/**
	 * 把图片显示到 imageView，下载完成前显示 resId
	 */
	public void showImageAsyn(final ImageView imageView, String url, int resId) {
		// The tag is set before loading so that, when the callback runs, it holds the newest URL
		// asked for this view.
		imageView.setTag(url);
		Bitmap bitmap = loadImageAsyn(url, new ImageCallback() {

			@Override
			public void loadImage(String path, Bitmap bitmap) {
				// 列表行被复用后不再显示旧的图片
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// Null means a download has started; a cached bitmap is painted immediately.
		if (bitmap == null) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
