/*
 * What a submitted order returns: its id and its order number.
 */
package com.dorlarix.wtd.entity;

public class SubmitOrderData {

	private String order_id;
	private String order_no;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

}
