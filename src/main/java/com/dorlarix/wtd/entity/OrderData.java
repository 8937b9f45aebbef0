/*
 * Payload of OrderResp that holds its orders as a list.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class OrderData {

	private ArrayList<Order> order_list;

	public ArrayList<Order> getOrder_list() {
		return order_list;
	}

}
