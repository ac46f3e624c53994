/*
 * Holds one campaign entry parsed from a JSON object: ad and position ids, display order, five
 * extension strings, an image URL and a title.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignData {
	private String imageUrl;

	private String title;
	
	private int adId;
	private int adPosId;
	private int DisplayOrder;
	private String ExtField1;
	private String ExtField2;
	private String ExtField3;
	private String ExtField4;
	private String ExtField5;
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getTitle() {
		return title;
	}
	
	public CampaignData(JSONObject jsonObject) {
		// Keys are read in order, and getInt and getString throw on a missing key. That leaves the
		// failing field and every later one at its default. Example: with no "ExtField3",
		// ExtField3 to ExtField5, imageUrl and title stay null. The exception is printed, not
		// rethrown.
		try {
			adId = jsonObject.getInt("AdId");
			adPosId = jsonObject.getInt("AdPosId");
			DisplayOrder = jsonObject.getInt("DisplayOrder");
			ExtField1 = jsonObject.getString("ExtField1");
			ExtField2 = jsonObject.getString("ExtField2");
			ExtField3 = jsonObject.getString("ExtField3");
			ExtField4 = jsonObject.getString("ExtField4");
			ExtField5 = jsonObject.getString("ExtField5");
			
			imageUrl = jsonObject.getString("Image");
			title = jsonObject.getString("Title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getAdId() {
		return adId;
	}
	public int getAdPosId() {
		return adPosId;
	}
	public String getExtField1() {
		return ExtField1;
	}
	public String getExtField2() {
		return ExtField2;
	}
	public String getExtField3() {
		return ExtField3;
	}
	public String getExtField4() {
		return ExtField4;
	}
	public String getExtField5() {
		return ExtField5;
	}
	public int getDisplayOrder() {
		return DisplayOrder;
	}
	
}
