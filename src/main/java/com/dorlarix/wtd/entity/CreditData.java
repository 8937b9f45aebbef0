/*
 * Holds an ArrayList of AcctLogItem with available and used credit as floats. With no declared
 * constructor, a new instance starts with a null list and both amounts at 0.0.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class CreditData {
	private ArrayList<AcctLogItem> acctLog_list;
	private float available_credit;
	private float used_credit;
	
	public float getUsed_credit() {
		return used_credit;
	}
	public void setUsed_credit(float used_credit) {
		this.used_credit = used_credit;
	}
	public float getAvailable_credit() {
		return available_credit;
	}
	public void setAvailable_credit(float available_credit) {
		this.available_credit = available_credit;
	}
	public ArrayList<AcctLogItem> getAcctLogList() {
		return acctLog_list;
	}
	public void setAcctLogList(ArrayList<AcctLogItem> acctLogList) {
		this.acctLog_list = acctLogList;
	}
	
}
