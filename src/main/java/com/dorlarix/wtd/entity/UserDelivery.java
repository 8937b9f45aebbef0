/*
 * One delivery entry of a guest: its id, the goods name, a numeric status, and how many are used
 * and how many remain, all as ints.
 */
package com.dorlarix.wtd.entity;

public class UserDelivery {

	private String guest_delivery_id;
	private String goods_name;
	private int status;
	private int use_number;
	private int remains_number;

	public String getGuest_delivery_id() {
		return guest_delivery_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public int getStatus() {
		return status;
	}

	public int getUse_number() {
		return use_number;
	}

	public int getRemains_number() {
		return remains_number;
	}

}
