/*
 * Pads a price string to at least two decimal places.
 */
package com.zenrenor.mall.tools;

public class PriceTool {
	public static String checkPrice(String price) {
		String priceMes = price;
		if (priceMes.indexOf(".") == -1) {
			priceMes += ".00";
		} else {
			// "12.5" leaves ".5", length 2, giving "12.50".
			if (priceMes.substring(priceMes.indexOf(".")).length() == 2) {
				priceMes += "0";
			}
		}
		return priceMes;
	}
}
