/*
 * Delivery address either parsed from a server JSON object or built locally from name, phone and
 * address. The JSON constructor maps Consignee to name and Mobile to phone, and treats only
 * IsDefault == 1 as default.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 * JSON: {"Id":1,"Consignee":"张三","Mobile":"13800000000","Address":"空港晶座1栋1单元101","IsDefault":1}
 * （IsDefault：1 默认地址，0 否）
 */
public class AddressData {

	private int id;
	private String name;
	private String phone;
	private String address;
	private boolean isDefault;

	public AddressData(JSONObject jsonObject) {
		// A missing or mistyped key stops parsing at that key. Fields read before it keep their
		// values and the rest stay 0, null or false, and no exception reaches the caller.
		try {
			id = jsonObject.getInt("Id");
			name = jsonObject.getString("Consignee");
			phone = jsonObject.getString("Mobile");
			address = jsonObject.getString("Address");
			isDefault = jsonObject.getInt("IsDefault") == 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locally built addresses keep id 0 and isDefault false.
	 */
	public AddressData(String name, String phone, String address) {
		this.name = name;
		this.phone = phone;
		this.address = address;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
