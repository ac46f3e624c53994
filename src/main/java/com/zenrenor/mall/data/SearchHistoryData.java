/*
 * One search-history entry that round-trips through JSON text. toString writes Id, Type and Title,
 * and the String constructor reads the same keys back, so stored text rebuilds an entry with equal
 * values.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索历史的一项，以 toString() 的文本存入 SearchHistoryTool
 * type：0 关键字，1 商品分类（id 为 Goods_Type_Id），2 商品（id 为 Goods_Id）
 */
public class SearchHistoryData {

	private int id;
	private int type;
	private String title;

	public SearchHistoryData(int id, int type, String title) {
		this.id = id;
		this.type = type;
		this.title = title;
	}

	/**
	 * If str is not valid JSON or lacks a key, fields keep 0, 0 and null. SearchHistoryAdapter
	 * sends type 0 to its default branch, so such an entry becomes a keyword search.
	 */
	public SearchHistoryData(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			id = jsonObject.getInt("Id");
			type = jsonObject.getInt("Type");
			title = jsonObject.getString("Title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This text is the stored format. Renaming a key here without changing the String constructor
	 * stops stored entries from being read back.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Id", id);
			jsonObject.put("Type", type);
			jsonObject.put("Title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
