/*
 * Holds one pickup point's id, name and address as three Strings, set through the constructor or
 * setters and printed by toString.
 */
package com.dorlarix.wtd.entity;

public class PickupPoint {
	private String pickuppoint_id;
	private String pickuppoint_name;
	private String pickuppoint_addr;

	/**
	 * All three parameters are Strings, so passing them out of order compiles; the expected order
	 * is id, name, address.
	 */
	public PickupPoint(String pickuppoint_id, String pickuppoint_name,
			String pickuppoint_addr) {
		super();
		this.pickuppoint_id = pickuppoint_id;
		this.pickuppoint_name = pickuppoint_name;
		this.pickuppoint_addr = pickuppoint_addr;
	}

	public String getPickuppoint_id() {
		return pickuppoint_id;
	}

	public void setPickuppoint_id(String pickuppoint_id) {
		this.pickuppoint_id = pickuppoint_id;
	}

	public String getPickuppoint_name() {
		return pickuppoint_name;
	}

	public void setPickuppoint_name(String pickuppoint_name) {
		this.pickuppoint_name = pickuppoint_name;
	}

	public String getPickuppoint_addr() {
		return pickuppoint_addr;
	}

	public void setPickuppoint_addr(String pickuppoint_addr) {
		this.pickuppoint_addr = pickuppoint_addr;
	}

	@Override
	public String toString() {
		// Each field prints as given, with null shown as the text null.
		return "PickupPoint [pickuppoint_id=" + pickuppoint_id
				+ ", pickuppoint_name=" + pickuppoint_name
				+ ", pickuppoint_addr=" + pickuppoint_addr + "]";
	}

}
