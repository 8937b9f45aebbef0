/*
 * One goods line of an order, with a float shop price, an int count and an int gift flag.
 * RefundOrdersSubListAdapter renders the price and count as "¥price×count".
 */
package com.dorlarix.wtd.entity;

public class OrderGoods {

	private String goods_id;
	private String goods_name;
	private String goods_img;
	private float shop_price;
	private int goods_number;
	private int is_gift;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public float getShop_price() {
		return shop_price;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public int getIs_gift() {
		return is_gift;
	}

}
