/*
 * Holds one credit bill's amounts, ids and dates together with its list of AcctLogDelItem entries,
 * all set through setters because no constructor is declared.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

/**
 * 授信账单明细实体，包含交易流水！
 * 
 */
public class RepaymentData {
	/**
	 * Starts as null, since only the implicit no-argument constructor exists, until
	 * setAcctLog_list stores a list; getAcctLog_list returns that same list, not a copy.
	 */
	private ArrayList<AcctLogDelItem> acctLog_list; // 交易流水

	/**
	 * The three float amounts are stored independently; nothing here checks that need_amount_bill
	 * equals all_amount_bill minus payed_amount_bill.
	 */
	private float need_amount_bill; // 本期还款金额

	private String repayment_date; // 还款截至时间

	private float all_amount_bill; // 账单总金额

	private String credit_bill_id; // 账单ID

	private float payed_amount_bill; // 已还金额

	private String bill_cycle_name; // 账单周期

	public float getNeed_amount_bill() {
		return need_amount_bill;
	}

	public void setNeed_amount_bill(float need_amount_bill) {
		this.need_amount_bill = need_amount_bill;
	}

	public String getRepayment_date() {
		return repayment_date;
	}

	public void setRepayment_date(String repayment_date) {
		this.repayment_date = repayment_date;
	}

	public float getAll_amount_bill() {
		return all_amount_bill;
	}

	public void setAll_amount_bill(float all_amount_bill) {
		this.all_amount_bill = all_amount_bill;
	}

	public String getCredit_bill_id() {
		return credit_bill_id;
	}

	public void setCredit_bill_id(String credit_bill_id) {
		this.credit_bill_id = credit_bill_id;
	}

	public float getPayed_amount_bill() {
		return payed_amount_bill;
	}

	public void setPayed_amount_bill(float payed_amount_bill) {
		this.payed_amount_bill = payed_amount_bill;
	}

	public String getBill_cycle_name() {
		return bill_cycle_name;
	}

	public void setBill_cycle_name(String bill_cycle_name) {
		this.bill_cycle_name = bill_cycle_name;
	}

	public ArrayList<AcctLogDelItem> getAcctLog_list() {
		return acctLog_list;
	}

	public void setAcctLog_list(ArrayList<AcctLogDelItem> acctLog_list) {
		this.acctLog_list = acctLog_list;
	}
}
