/*
 * Groups cart products, optionally under a promotion. The three-argument constructor reads the
 * promotion's name and id from the sub-object named by name, and the products from the array named
 * by productListName, tagging each product with type 4. The array constructor builds a group with
 * no promotion (pmId -1, name null) and tags its products with type 0. Every product entry needs a
 * "Selected" boolean and an "OrderProductInfo" object.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartCampainData {

	private String name;
	private int pmId;
	private List<CartGoodsData> list;

	public CartCampainData(JSONObject jsonObject, String name, String productListName) {
		
		try {
			JSONObject promotion = jsonObject.getJSONObject(name);
			this.name = promotion.getString("Name");
			this.pmId = promotion.getInt("PmId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Kept in a separate try block, so a missing promotion object does not stop the products
		// from being parsed. A bad entry ends the loop but keeps the products already added.
		try {
			 JSONArray jsonArray = jsonObject.getJSONArray(productListName);
			this.list = new ArrayList<CartGoodsData>();
			for (int j = 0; j < jsonArray.length(); j++) {
				boolean isSelect=jsonArray.getJSONObject(j).getBoolean("Selected");
				CartGoodsData gd = new CartGoodsData(jsonArray.getJSONObject(j).getJSONObject("OrderProductInfo"),4,isSelect);
				list.add(gd);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getName() {
		return name;
	}

	public int getPmId() {
		return pmId;
	}

	public List<CartGoodsData> getList() {
		return list;
	}

	public CartCampainData(JSONArray jsonArray) {
		this.list = new ArrayList<CartGoodsData>();
		this.pmId = -1;
		this.name = null;
		// The try sits inside the loop, so a bad entry is skipped and the remaining entries are
		// still parsed.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				boolean isSelect=jsonArray.getJSONObject(i).getBoolean("Selected");
				CartGoodsData gd = new CartGoodsData(jsonArray.getJSONObject(i).getJSONObject("OrderProductInfo"),0,isSelect);
				this.list.add(gd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
