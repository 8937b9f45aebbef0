/*
 * Wraps the list of UserDelivery entries from a delivery reply.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class UserDeliveryData {

	private ArrayList<UserDelivery> user_delivery_list;

	public ArrayList<UserDelivery> getUser_delivery_list() {
		return user_delivery_list;
	}

}
