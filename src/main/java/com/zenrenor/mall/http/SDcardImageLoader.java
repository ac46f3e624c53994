/*
 * Returns a bitmap from a fixed external-storage folder when the URL's file is already there, else
 * defers to the inherited loader and returns its result. Only reads the folder, creating it if
 * missing.
 */
package com.zenrenor.mall.http;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.zenrenor.mall.tools.BitmapTools;

import java.io.File;

/**
 * 采用SD卡与网络共用的图片异步加载解决方案
 * 
 */
public class SDcardImageLoader extends ImageLoader {

	/**
	 * 在SD卡中查找已下载图片文件夹，无则创建；
	 * 判断所需图片是否存在，存在则返回Bitmap；
	 * 
	 * @param BitmapURL
	 *            图片路径
	 * @param callback
	 *            图片下载完成后回调接口
	 * @return 如有可用图片则返回，无则返回null
	 */
	@Override
	public Bitmap loadImageAsyn(String BitmapURL, ImageCallback callback) {
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/imageFiles");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String[] split = BitmapURL.split("/");
		String fileName = split[split.length - 1];
		Bitmap bitmap = null;
		// Names without .png, .jpg or .jpeg skip the local lookup.
		if (fileName.indexOf(".png") != -1 || fileName.indexOf(".jpg") != -1
				|| fileName.indexOf(".jpeg") != -1) {
			File myCaptureFile = new File(folder, fileName);// 创建文件路径
			if (myCaptureFile.isFile()) {
				Uri uri = Uri.fromFile(myCaptureFile);
				bitmap = BitmapTools.uriToBitmap(uri, 1);
			} else {
				bitmap = super.loadImageAsyn(BitmapURL, callback);
			}
		} else {
			bitmap = super.loadImageAsyn(BitmapURL, callback);
		}
		return bitmap;
	}
}
