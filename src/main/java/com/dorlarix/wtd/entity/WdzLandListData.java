/*
 * Pairs a version String with a list of WdzLand entries. The list is stored and returned by
 * reference, so any change made through getLand_list also changes this object.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class WdzLandListData {
	private String version;
	private ArrayList<WdzLand> land_list;
	
	public WdzLandListData(String version, ArrayList<WdzLand> land_list) {
		super();
		this.version = version;
		this.land_list = land_list;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<WdzLand> getLand_list() {
		return land_list;
	}

	public void setLand_list(ArrayList<WdzLand> land_list) {
		this.land_list = land_list;
	}

	@Override
	public String toString() {
		// Appends the list through ArrayList.toString, so a null list prints as "null".
		return "WdzLandListData [version=" + version + ", land_list="
				+ land_list + "]";
	}

}
