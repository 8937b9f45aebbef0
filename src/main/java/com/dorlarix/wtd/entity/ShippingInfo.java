package com.dorlarix.wtd.entity;

/** One step of a parcel's way: when, and what happened. */
public class ShippingInfo {

	private String time;
	private String context;

	public String getTime() {
		return time;
	}

	public String getContext() {
		return context;
	}

}
