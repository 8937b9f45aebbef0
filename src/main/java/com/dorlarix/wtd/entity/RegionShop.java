/*
 * A shop within a Region, identified by a string id.
 */
package com.dorlarix.wtd.entity;

public class RegionShop {

	private String shop_id;
	private String shop_name;

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

}
