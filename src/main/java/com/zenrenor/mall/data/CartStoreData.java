/*
 * Parses one store's cart block: the store info, then a list of CartCampainData groups. The first
 * group is built from "CartProductList". It is followed by one group per entry of
 * "CartFullSendList", then one per entry of "CartFullCutList", in array order. Each promotion kind
 * reads its own pair of keys for the promotion info and the product list.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartStoreData {

	public List<CartCampainData> getCartCampaignDatas() {
		return cartCampaignDatas;
	}

	private List<CartCampainData> cartCampaignDatas;
	private int storeId;
	private String name;
	private int storeRid;
	private int storeIid;
	
	
	public int getStoreId() {
		return storeId;
	}

	public String getName() {
		return name;
	}

	public int getStoreRid() {
		return storeRid;
	}

	public int getStoreIid() {
		return storeIid;
	}

	/**
	 * Everything runs in one try block, so a missing key stops parsing. Groups added before the
	 * failure are kept and later ones are absent. If "StoreInfo" is missing, cartCampaignDatas
	 * stays null.
	 */
	public CartStoreData(JSONObject storeObject) {
		try {
			JSONObject jsonObject = storeObject.getJSONObject("StoreInfo");
			this.storeId = jsonObject.getInt("StoreId");
			this.storeRid = jsonObject.getInt("StoreRid");
			this.storeIid = jsonObject.getInt("StoreIid");
			this.name = jsonObject.getString("Name");

			cartCampaignDatas = new ArrayList<CartCampainData>();
			JSONArray jsonArray = storeObject.getJSONArray("CartProductList");

			// The products without a promotion become the group at index 0, ahead of all promotion
			// groups.
			CartCampainData productCampaign = new CartCampainData(jsonArray);
			cartCampaignDatas.add(productCampaign);
			
			jsonArray = storeObject.getJSONArray("CartFullSendList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject campaignObject = jsonArray.getJSONObject(i);
				CartCampainData cartCampainData = new CartCampainData(campaignObject,"FullSendPromotionInfo","FullSendMainCartProductList");
				cartCampaignDatas.add(cartCampainData);
			}
			
			jsonArray = storeObject.getJSONArray("CartFullCutList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject campaignObject = jsonArray.getJSONObject(i);
				CartCampainData cartCampainData = new CartCampainData(campaignObject,"FullCutPromotionInfo","FullCutCartProductList");
				cartCampaignDatas.add(cartCampainData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
