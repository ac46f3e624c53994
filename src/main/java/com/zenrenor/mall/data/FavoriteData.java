/*
 * Holds one favorite entry parsed from lowercase JSON keys: record id, store id, product id, name,
 * shop and market price, and image.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteData {
	
	private int id;
	private int storeId;
	private String name;
	private String imageUrl;
	public int getPid() {
		return pid;
	}

	private int pid;
	private double shopPrice;
	private double marketPrice;
		
	public int getId() {
		return id;
	}

	public int getStoreId() {
		return storeId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getShopPrice() {
		return shopPrice;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public FavoriteData(JSONObject jsonObject) {
		try {
			// id holds "recordid", while the product id is stored separately in pid. A missing key
			// stops parsing, so the fields after it keep their defaults.
			id = jsonObject.getInt("recordid");
			storeId = jsonObject.getInt("storeid");
			shopPrice = jsonObject.getDouble("shopprice");
			marketPrice = jsonObject.getDouble("marketprice");
			pid = jsonObject.getInt("pid");
			name = jsonObject.getString("name");
			imageUrl = jsonObject.optString("showimg");
			// isNull is true both for a missing "showimg" and for a JSON null. In either case the
			// image becomes "1.jpg" instead of the empty string that optString would give.
			if(jsonObject.isNull("showimg"))
				imageUrl = "1.jpg";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
