/*
 * Reuses the recommendation grid adapter unchanged under its own type name for hot-sale and
 * special-price goods.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;

import com.zenrenor.mall.data.GoodsData;

import java.util.List;

/**
 * 热卖/特价商品格子，与首页推荐格子相同
 */
public class HotSellOrSaleAdapter extends HomeRecommendFragmentAdapter {

	public HotSellOrSaleAdapter(List<GoodsData> list, Context context) {
		super(list, context);
	}
}
