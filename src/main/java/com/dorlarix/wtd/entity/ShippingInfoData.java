/*
 * A parcel's tracking data: carrier name, tracking number, status text, and the list of
 * ShippingInfo steps, each a time and a text.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class ShippingInfoData {

	private String shipping_name;
	private String shipping_no;
	private String shipping_status;
	private ArrayList<ShippingInfo> shipping_list;

	public String getShipping_name() {
		return shipping_name;
	}

	public String getShipping_no() {
		return shipping_no;
	}

	public String getShipping_status() {
		return shipping_status;
	}

	public ArrayList<ShippingInfo> getShipping_list() {
		return shipping_list;
	}

}
