/*
 * Slider entry read once from a JSON object: id, ordering weight and image URL, with getters only.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页轮播图
 * JSON: {"Id":1,"Order":1,"ImageUrl":"http://127.0.0.1:8080/img/slider1.jpg"}
 * （Order 大的排在前面，见 SortComparator；ImageUrl 为完整地址）
 */
public class HomeSliderData {

	private int id;
	private int order;
	private String imageUrl;

	public HomeSliderData(JSONObject jsonObject) {
		// A JSONException is printed and swallowed, and any field not yet read stays 0 or null.
		try {
			id = jsonObject.getInt("Id");
			order = jsonObject.getInt("Order");
			imageUrl = jsonObject.getString("ImageUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public int getOrder() {
		return order;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
