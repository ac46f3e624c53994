/*
 * Process-wide holder, reached through the Application instance, for the location state, the
 * resolved address and coordinates, and a bitmap cache keyed by string.
 */
package com.zenrenor.mall.application;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 全局状态：定位结果与分类图片缓存
 */
public class MyApplication extends Application {

	// 定位状态：0 未定位 1 定位中 2 定位成功 3 定位失败
	private int code = 0;
	// 定位得到的地址（“市”之后的部分）
	private String address;
	private double lat;
	private double lon;
	// 分类图片缓存，TypeGridAdapter 填入，TypeFragment 回收
	private HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Returns the live map, so callers add and remove cache entries directly on it.
	 */
	public HashMap<String, Bitmap> getMap() {
		return map;
	}
}
