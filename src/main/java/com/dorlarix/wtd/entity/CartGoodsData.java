/*
 * Wraps one ArrayList of CartGoods under goods_list. The list is stored and returned by reference,
 * so changes made through the getter are seen by every holder of this object.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class CartGoodsData {
	public CartGoodsData(ArrayList<CartGoods> goods_list) {
		super();
		this.goods_list = goods_list;
	}

	private ArrayList<CartGoods> goods_list;

	public ArrayList<CartGoods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<CartGoods> goods_list) {
		this.goods_list = goods_list;
	}

	@Override
	public String toString() {
		return "CartGoodsData [goods_list=" + goods_list + "]";
	}

}
