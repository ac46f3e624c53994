/*
 * One points-history record read from JSON: remark, signed points change, and the add time kept as
 * the raw string.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录（ListCreditLogInfo 的一项）
 * JSON: {"Remark":"下单抵扣","Points":-100,"AddTime":"2016-05-01 12:00:00"}
 * （Points 为本次增减的积分，扣除为负数）
 */
public class IntegralData {

	private String remark;
	private int points;
	private String addTime;

	public IntegralData(JSONObject jsonObject) {
		// Parsing stops at the first bad key; later fields stay null or 0, and the error is only
		// printed.
		try {
			remark = jsonObject.getString("Remark");
			points = jsonObject.getInt("Points");
			addTime = jsonObject.getString("AddTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRemark() {
		return remark;
	}

	public int getPoints() {
		return points;
	}

	public String getAddTime() {
		return addTime;
	}
}
