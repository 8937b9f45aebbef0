/*
 * Reply with a string code, a message and a RepaymentData payload.
 */
package com.dorlarix.wtd.entity;

public class RepaymentResp {

	private String code;
	private String msg;
	private RepaymentData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public RepaymentData getData() {
		return data;
	}

}
