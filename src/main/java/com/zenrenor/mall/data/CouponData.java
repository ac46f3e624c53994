/*
 * Holds a coupon parsed from JSON under one of two key spellings chosen by myCoupon, and is
 * Serializable.
 */
package com.zenrenor.mall.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponData implements Serializable {

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	public String getDate() {
		return date;
	}
	public int getMoney() {
		return money;
	}
	

	public int getLowerMoney() {
		return lowerMoney;
	}

	private int id;
	
	private int money;
	
	private int lowerMoney;
	
	private String name;
	
	private String date;

	private int useType;
	
	public CouponData(JSONObject jsonObject, boolean myCoupon) {
		// true reads the lowercase keys "couponid", "money", "orderamountlower" and "name". false
		// reads "ID", "Money", "OrderAmountLower" and "Name". Both read the date from
		// "useendtime".
		if(myCoupon){
			
			try {
				id = jsonObject.getInt("couponid");
				// getInt converts numbers to int, so a fractional amount such as 9.5 is stored as
				// 9.
				money = jsonObject.getInt("money");
				lowerMoney = jsonObject.getInt("orderamountlower");
				name = jsonObject.getString("name");
				date = jsonObject.getString("useendtime");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			
			try {
				id = jsonObject.getInt("ID");
				money = jsonObject.getInt("Money");
				lowerMoney = jsonObject.getInt("OrderAmountLower");
				name = jsonObject.getString("Name");
				date = jsonObject.getString("useendtime");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	

}
