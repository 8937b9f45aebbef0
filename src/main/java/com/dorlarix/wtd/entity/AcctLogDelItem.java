/*
 * Read-only record of one account log line about an order. BillLogDelItem inherits it with no
 * additions, and no setter or constructor here fills the fields.
 */
package com.dorlarix.wtd.entity;

public class AcctLogDelItem {

	private int action;
	private String create_time;
	private String goods_name;
	private float order_fee;
	private String order_id;

	public int getAction() {
		return action;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public float getOrder_fee() {
		return order_fee;
	}

	public String getOrder_id() {
		return order_id;
	}

}
