/*
 * One shipping option: a numeric type, its display name and its fee as a float.
 */
package com.dorlarix.wtd.entity;

public class Shipping {

	private int shipping_type;
	private String shipping_type_name;
	private float shipping_fee;

	public int getShipping_type() {
		return shipping_type;
	}

	public String getShipping_type_name() {
		return shipping_type_name;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

}
