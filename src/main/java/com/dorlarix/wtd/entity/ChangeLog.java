package com.dorlarix.wtd.entity;

/** One change of the wallet: a top-up (positive) or a payment (negative). */
public class ChangeLog {

	private String change_desc;
	private float change_money;
	private String change_time;

	public String getChange_desc() {
		return change_desc;
	}

	public float getChange_money() {
		return change_money;
	}

	public String getChange_time() {
		return change_time;
	}

}
