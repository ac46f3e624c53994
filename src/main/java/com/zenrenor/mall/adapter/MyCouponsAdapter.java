/*
 * The base coupon list with the colour choice set per instance. Passing false greys every row, as
 * for used or expired coupons.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;

import com.zenrenor.mall.data.CouponData;

import java.util.List;

/**
 * 我的优惠券：已使用、已过期的券以灰色显示
 */
public class MyCouponsAdapter extends CouponsAdaper {

	public MyCouponsAdapter(Context context, List<CouponData> list, boolean usable) {
		super(list, context);
		this.usable = usable;
	}
}
