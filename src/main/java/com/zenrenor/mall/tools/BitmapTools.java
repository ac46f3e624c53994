/*
 * Static helpers that turn bytes, resources, file paths and content URIs into Bitmaps, scale a
 * bitmap, and save one as a PNG in a fixed folder on external storage. The decoders return null
 * when the data cannot be decoded.
 */
package com.zenrenor.mall.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {

	/**
	 * 字节数组转 Bitmap
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null without decoding; b itself must not be null.
		if (b.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 资源 id 转 Bitmap
	 */
	public static Bitmap RidToBitmap(int rid, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), rid);
	}

	/**
	 * 本地文件的 Uri 转 Bitmap
	 */
	public static Bitmap uriToBitmap(Uri uri) {
		return uriToBitmap(uri, 1);
	}

	/**
	 * 本地文件的 Uri 转 Bitmap，inSampleSize 为缩小倍数
	 */
	public static Bitmap uriToBitmap(Uri uri, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes a 1000x800 image as 500x400, and a value of 1 keeps the full
		// size.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(uri.getPath(), options);
	}

	/**
	 * 相册等 content:// 的 Uri 转 Bitmap
	 */
	public static Bitmap uri2Bitmap(Uri uri, Context context) {
		try {
			// openInputStream throws FileNotFoundException, an IOException, when the target is
			// missing, so that case returns null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按比例缩放
	 */
	public static Bitmap small(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		// With scale 0.5 a 200x100 bitmap becomes 100x50, and the final argument true turns on
		// filtering while resampling.
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把网络图片存入 SD 卡的 /ZSFMall/imageFiles，文件名取图片地址的最后一段（SDcardImageLoader 从这里读取）
	 */
	public static void bitmapToSdkFile(Bitmap bitmap, String imageUrl) {
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/imageFiles");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The file name is the text after the last slash, so ".../img/a.png" is saved as a.png,
		// and two URLs ending in the same name write the same file.
		String[] split = imageUrl.split("/");
		File file = new File(folder, split[split.length - 1]);
		// try-with-resources closes the stream even if compress or flush fails. PNG is lossless,
		// so the quality value 100 does not change the output.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
