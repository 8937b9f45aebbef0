/*
 * One cart line, with two separate float prices and three integer counts: the amount in the cart,
 * the stock and the purchase limit.
 */
package com.dorlarix.wtd.entity;

public class CartGoods {

	private String goods_id;
	private String goods_name;
	private String goods_img;
	private float goods_price;
	private float shop_price;
	private int goods_number;
	private int stock_number;
	private int buy_num_limit;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public float getGoods_price() {
		return goods_price;
	}

	public float getShop_price() {
		return shop_price;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public int getStock_number() {
		return stock_number;
	}

	public int getBuy_num_limit() {
		return buy_num_limit;
	}

}
