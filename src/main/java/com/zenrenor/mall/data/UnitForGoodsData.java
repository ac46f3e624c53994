/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.zenrenor.mall.data;

public class UnitForGoodsData {

}
