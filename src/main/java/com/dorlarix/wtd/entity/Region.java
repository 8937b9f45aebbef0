/*
 * A named region with its shops; LocationGridAdapter shows only the name.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class Region {

	private String region_name;
	private ArrayList<RegionShop> shop_list;

	public String getRegion_name() {
		return region_name;
	}

	public ArrayList<RegionShop> getShop_list() {
		return shop_list;
	}

}
