/*
 * Reply with a string code, a message and a CreditData payload.
 */
package com.dorlarix.wtd.entity;

public class CreditResp {

	private String code;
	private String msg;
	private CreditData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public CreditData getData() {
		return data;
	}

}
