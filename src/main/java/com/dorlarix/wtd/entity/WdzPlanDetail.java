/*
 * Holds one plan step as five Strings, set together by the constructor and individually by
 * setters. None of them is checked or converted.
 */
package com.dorlarix.wtd.entity;

public class WdzPlanDetail {
	/**
	 * start_date is plain text, so comparing "2-1" with "10-1" as Strings would put "10-1" first;
	 * any date ordering must parse it first.
	 */
	private String start_date;
	private String crop;
	private String crop_img;
	private String msg;
	private String harvest;
	
	public WdzPlanDetail(String start_date, String crop, String crop_img,
			String msg, String harvest) {
		super();
		this.start_date = start_date;
		this.crop = crop;
		this.crop_img = crop_img;
		this.msg = msg;
		this.harvest = harvest;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getCrop() {
		return crop;
	}

	public void setCrop(String crop) {
		this.crop = crop;
	}

	public String getCrop_img() {
		return crop_img;
	}

	public void setCrop_img(String crop_img) {
		this.crop_img = crop_img;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getHarvest() {
		return harvest;
	}

	public void setHarvest(String harvest) {
		this.harvest = harvest;
	}

	@Override
	public String toString() {
		// Null fields appear as "null" in the output, for example "msg=null" when no message was
		// given.
		return "WdzPlanDetail [start_date=" + start_date + ", crop=" + crop
				+ ", crop_img=" + crop_img + ", msg=" + msg + ", harvest="
				+ harvest + "]";
	}

}
