/*
 * Single-method callback interface that receives one int argument.
 */
package com.zenrenor.mall.interfaces;

public interface TabHostSelector {
	public void selectItem(int arg);
}
