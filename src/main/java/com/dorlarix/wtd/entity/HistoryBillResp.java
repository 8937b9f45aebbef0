/*
 * Reply with a string code, a message and a HistoryBillData payload.
 */
package com.dorlarix.wtd.entity;

public class HistoryBillResp {

	private String code;
	private String msg;
	private HistoryBillData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public HistoryBillData getData() {
		return data;
	}

}
