/*
 * Single-method callback receiving a HashMap of Integer keys to Integer values.
 */
package com.zenrenor.mall.interfaces;

import java.util.HashMap;

public interface LoadNewGoodsListener {
	void loadNewGoods(HashMap<Integer, Integer> params);
}
