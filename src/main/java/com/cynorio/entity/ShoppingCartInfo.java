/*
 * Holds only string key constants naming product fields, such as id, image, price and count, under
 * which cart data is stored and read. It has no instance state.
 */
package com.cynorio.entity;

/**
 * 用于进入购物车后保存数据
 */
public class ShoppingCartInfo {
	/**
	 * Each value is the exact key text, so changing one stops data stored or sent under the old
	 * key from being found.
	 */
	public final static String PRODUCT_ID="goodid";
	public final static String PRODUCT_IMAGE="goodimg";
	public final static String PRODUCT_NAME="goodname";
	public final static String PRODCT_TYPE="type";
	public final static String PRODUCT_SUM="count";
	public final static String PRODCT_DESC="gooddesc";
	public final static String PRODUCT_NEWPRICE="newprice";
	public final static String PRODCT_OLDPRICE="oldprice";
	public final static String PRODUCT_DATE="product_date";
	public final static String PRODUCT_LIMIT="limit";
	public final static String PRODUCT_REMAINDER="remainder";
	public final static String PRODUCT_GLOD="goldprice";

}
