/*
 * Maps an order state code from 10 to 200 to its Chinese status label; codes not listed, such as
 * 20 or 0, give an empty string.
 */
package com.zenrenor.mall.tools;

public class OrderTypeTool {
	public static String getTpyeByState(int state) {
		String type = "";
		switch (state) {
		case 10:
			type = "已提交";
			break;
		case 30:
			type = "等待付款";
			break;
		case 50:
			type = "确认中";
			break;
		case 70:
			type = "已确认";
			break;
		case 90:
			type = "备货中";
			break;
		case 110:
			type = "已发货";
			break;
		case 140:
			type = "已完成";
			break;
		case 160:
			type = "退货";
			break;
		case 180:
			type = "锁定";
			break;
		case 200:
			type = "取消";
			break;
		}
		return type;
	}
}
