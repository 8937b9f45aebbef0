/*
 * Wraps a single farm_desc string, set at construction and replaceable through the setter;
 * toString prints it unchanged inside brackets.
 */
package com.dorlarix.wtd.entity;

public class FarmImgData {
	public FarmImgData(String farm_desc) {
		super();
		this.farm_desc = farm_desc;
	}

	private String farm_desc;

	public String getFarm_desc() {
		return farm_desc;
	}

	public void setFarm_desc(String farm_desc) {
		this.farm_desc = farm_desc;
	}

	@Override
	public String toString() {
		return "FarmImgData [farm_desc=" + farm_desc + "]";
	}

}
