/*
 * Pairs a bill_cycle_name string with an ArrayList of BillLogDelItem entries, and declares no
 * toString of its own, so Object's default is printed.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class AcctLogItem {
	private String bill_cycle_name ;
	private ArrayList<BillLogDelItem> acctLogDtl_list;
	public String getBill_cycle_name() {
		return bill_cycle_name;
	}
	public void setBill_cycle_name(String bill_cycle_name) {
		this.bill_cycle_name = bill_cycle_name;
	}
	public ArrayList<BillLogDelItem> getAcctLogDtl_list() {
		return acctLogDtl_list;
	}
	public void setAcctLogDtl_list(ArrayList<BillLogDelItem> acctLogDtl_list) {
		this.acctLogDtl_list = acctLogDtl_list;
	}
	/**
	 * This is the only constructor, so both values must be supplied. The list reference is stored
	 * as passed, not copied.
	 */
	public AcctLogItem(String bill_cycle_name,
			ArrayList<BillLogDelItem> acctLogDtl_list) {
		super();
		this.bill_cycle_name = bill_cycle_name;
		this.acctLogDtl_list = acctLogDtl_list;
	}
	
	
}
