/*
 * Sorts HomeSliderData by descending getOrder() value, so order 5 comes before order 2.
 */
package com.zenrenor.mall.tools;

import com.zenrenor.mall.data.HomeSliderData;

import java.util.Comparator;

public class SortComparator implements Comparator<HomeSliderData> {

	@Override
	public int compare(HomeSliderData lhs, HomeSliderData rhs) {
		return rhs.getOrder() - lhs.getOrder();
	}

}
