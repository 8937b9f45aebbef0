/*
 * Holds one delivery record: a String id, add_time and shipping_time strings, an int status and a
 * list of DeliveryLogGoods, built by one constructor.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class DeliveryLog {
	/**
	 * add_time and shipping_time are adjacent Strings stored as given and not parsed, so swapping
	 * them compiles.
	 */
	public DeliveryLog(String delivery_log_id, String add_time,
			String shipping_time, int status,
			ArrayList<DeliveryLogGoods> delivery_goods_list) {
		super();
		this.delivery_log_id = delivery_log_id;
		this.add_time = add_time;
		this.shipping_time = shipping_time;
		this.status = status;
		this.delivery_goods_list = delivery_goods_list;
	}

	private String delivery_log_id;
	private String add_time;
	private String shipping_time;
	/**
	 * status is an int stored without a range check.
	 */
	private int status;
	/**
	 * Although this field shares the delivery_goods_list name with DeliveryGoodsListData, its
	 * elements are DeliveryLogGoods, the three-field type, not DeliveryGoods.
	 */
	private ArrayList<DeliveryLogGoods> delivery_goods_list;

	public String getDelivery_log_id() {
		return delivery_log_id;
	}

	public void setDelivery_log_id(String delivery_log_id) {
		this.delivery_log_id = delivery_log_id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getShipping_time() {
		return shipping_time;
	}

	public void setShipping_time(String shipping_time) {
		this.shipping_time = shipping_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<DeliveryLogGoods> getDelivery_goods_list() {
		return delivery_goods_list;
	}

	public void setDelivery_goods_list(
			ArrayList<DeliveryLogGoods> delivery_goods_list) {
		this.delivery_goods_list = delivery_goods_list;
	}

	/**
	 * Prints the nested list through each DeliveryLogGoods's own toString.
	 */
	@Override
	public String toString() {
		return "DeliveryLog [delivery_log_id=" + delivery_log_id
				+ ", add_time=" + add_time + ", shipping_time=" + shipping_time
				+ ", status=" + status + ", delivery_goods_list="
				+ delivery_goods_list + "]";
	}

}
