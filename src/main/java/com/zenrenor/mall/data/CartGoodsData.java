/*
 * Represents one cart product parsed from an OrderProductInfo JSON object, together with the group
 * type and selection flag supplied by the caller. The source JSON is kept, and toJsonObj returns
 * it as a string. campaignMap starts with keys 1, 2 and 3 mapped to empty strings, and setmap
 * overwrites or adds entries. buyCount and name can be changed later; the other fields are set
 * only in the constructor.
 */
package com.zenrenor.mall.data;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CartGoodsData {

	public HashMap<Integer, String> getCampaignMap() {
		return campaignMap;
	}
	
	/**
	 * Replaces the string stored under type; a key outside 1 to 3 adds a new entry.
	 */
	public void setmap(int type, String s) {
		this.campaignMap.put(type, s);
	}
	
	public int getType() {
		return type;
	} 

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * CartCampainData passes 4 for promotion groups and 0 for the plain product list.
	 */
	private int type; 
	private boolean isSelect;
	
	/**
	 * The extension codes start at 0 and stay 0 if parsing stops before reaching them.
	 */
	private int extcode1 = 0;
	
	public int getId() {
		return id;
	}

	public int getExtcode1() {
		return extcode1;
	}

	public int getExtcode2() {
		return extcode2;
	}

	public int getExtcode3() {
		return extcode3;
	}

	public int getExtcode4() {
		return extcode4;
	}

	public int getExtcode5() {
		return extcode5;
	}

	public int getRecordId() {
		return RecordId;
	}

	private int extcode2 = 0;
	private int extcode3 = 0;
	private int extcode4 = 0;
	private int extcode5 = 0;
	
	private int RecordId;

	private HashMap<Integer,String> campaignMap = new HashMap<Integer,String>();
	
	private JSONObject json;
	
	private int id;
	private int cateId;
	private int brandId;
	private int storeId;
	private int storeCid;
	private int storeSTid;
	private double shopPrice;
	private double marketPrice;
	private double costPrice;
	private String name;
	private String psn;
	private int buyCount;
	private String pictureUrl;

	
	public int getStoreId() {
		return storeId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getPsn() {
		return psn;
	}

	public int getCateId() {
		return cateId;
	}
	
	public int getBrandId() {
		return brandId;
	}

	public int getStoreCid() {
		return storeCid;
	}

	public int getStoreSTid() {
		return storeSTid;
	}

	public void setBuyCount(int buyCount){
		this.buyCount = buyCount;
	}
	
	public int getBuyCount() {
		return buyCount;
	}

	public double getShopPrice() {
		return shopPrice;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public double getCostPrice() {
		return costPrice;
	}

	private boolean isBest;
	private boolean isNew;
	private boolean isHot;
	private boolean isRecommend;
	private boolean isDiscount;

	public boolean isBest() {
		return isBest;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isHot() {
		return isHot;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public boolean isDiscount() {
		return isDiscount;
	}

	public String getName() {
		return name;
	}
	
    public void setName(String name) {
		
			this.name = name;
	}
 
	/**
	 * type, isSelect, json and the three campaignMap entries are set before any key is read, so
	 * they hold even when parsing fails. The first missing key stops parsing and leaves every
	 * later field at its default. Example: with no "PSN", psn, pictureUrl and name... rather psn
	 * and pictureUrl stay null, and buyCount, every extension code and RecordId stay 0.
	 */
	public CartGoodsData(JSONObject jsonObject, int type, boolean isSelect) {
		try {
			this.type = type;
			this.isSelect=isSelect;
			json = jsonObject;
			campaignMap.put(1, "");
			campaignMap.put(2, "");
			campaignMap.put(3, "");

			id = jsonObject.getInt("Pid");
			cateId = jsonObject.getInt("CateId");
			brandId = jsonObject.getInt("BrandId");
			storeId = jsonObject.getInt("StoreId");
			storeCid = jsonObject.getInt("StoreCid");
			storeSTid = jsonObject.getInt("StoreSTid");
			shopPrice = jsonObject.getDouble("ShopPrice");
			marketPrice = jsonObject.getDouble("MarketPrice");
			costPrice = jsonObject.getDouble("CostPrice");
			name = jsonObject.getString("Name");
			psn = jsonObject.getString("PSN");
			buyCount = jsonObject.getInt("BuyCount");
			pictureUrl = jsonObject.getString("ShowImg");
			extcode1 = jsonObject.getInt("ExtCode1");
			extcode2 = jsonObject.getInt("ExtCode2");
			extcode3 = jsonObject.getInt("ExtCode3");
			extcode4 = jsonObject.getInt("ExtCode4");
			extcode5 = jsonObject.getInt("ExtCode5");
			
			RecordId = jsonObject.getInt("RecordId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setBuyCount and setName do not touch json, so the string reflects the values as originally
	 * parsed.
	 */
	public String toJsonObj() {
		return json.toString();
	}
}
