/*
 * Wraps an ArrayList of DeliveryLog under delivery_log_list and keeps the passed reference.
 * toString nests each DeliveryLog's own output, which in turn lists its goods.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class DeliveryGoodsLogData {
	public DeliveryGoodsLogData(
			ArrayList<DeliveryLog> delivery_log_list) {
		super();
		this.delivery_log_list = delivery_log_list;
	}

	private ArrayList<DeliveryLog> delivery_log_list;

	public ArrayList<DeliveryLog> getDelivery_log_list() {
		return delivery_log_list;
	}

	public void setDelivery_log_list(
			ArrayList<DeliveryLog> delivery_log_list) {
		this.delivery_log_list = delivery_log_list;
	}

	@Override
	public String toString() {
		return "DeliveryGoodsLogData [delivery_log_list=" + delivery_log_list
				+ "]";
	}

}
