/*
 * Wraps a list of Region objects in one holder; the list is stored by reference, and toString
 * prints it through the list's own toString.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class RegionData {

	private ArrayList<Region> region_list;

	public RegionData(ArrayList<Region> region_list) {
		super();
		this.region_list = region_list;
	}

	public ArrayList<Region> getRegion_list() {
		return region_list;
	}

	public void setRegion_list(ArrayList<Region> region_list) {
		this.region_list = region_list;
	}

	@Override
	public String toString() {
		return "RegionData [region_list=" + region_list + "]";
	}

}
