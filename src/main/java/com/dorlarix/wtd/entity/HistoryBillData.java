/*
 * Wraps a list of RepaymentLogItem entries. With no constructor declared, Java supplies a
 * no-argument one, and the list stays null until the setter runs.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class HistoryBillData {

	private ArrayList<RepaymentLogItem> repaymentLog_list;

	public ArrayList<RepaymentLogItem> getRepaymentLog_list() {
		return repaymentLog_list;
	}

	public void setRepaymentLog_list(ArrayList<RepaymentLogItem> repaymentLog_list) {
		this.repaymentLog_list = repaymentLog_list;
	}
}
