/*
 * Single-method callback interface that receives an int address id.
 */
package com.zenrenor.mall.interfaces;

public interface DefaultAddressSetter {
	void setDefaultAddress(int addressId);
}
