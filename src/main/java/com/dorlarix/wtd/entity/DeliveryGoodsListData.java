/*
 * Wraps an ArrayList of DeliveryGoods under delivery_goods_list. The constructor and setter keep
 * the caller's list itself, so later edits to that list show through the getter.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class DeliveryGoodsListData {
	public DeliveryGoodsListData(
			ArrayList<DeliveryGoods> delivery_goods_list) {
		super();
		this.delivery_goods_list = delivery_goods_list;
	}

	private ArrayList<DeliveryGoods> delivery_goods_list;

	public ArrayList<DeliveryGoods> getDelivery_goods_list() {
		return delivery_goods_list;
	}

	public void setDelivery_goods_list(
			ArrayList<DeliveryGoods> delivery_goods_list) {
		this.delivery_goods_list = delivery_goods_list;
	}

	@Override
	public String toString() {
		return "DeliveryGoodsListData [delivery_goods_list="
				+ delivery_goods_list + "]";
	}

}
