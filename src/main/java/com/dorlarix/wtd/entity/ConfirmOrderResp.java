/*
 * Reply with a string code, a message and a ConfirmOrderData payload.
 */
package com.dorlarix.wtd.entity;

public class ConfirmOrderResp {

	private String code;
	private String msg;
	private ConfirmOrderData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ConfirmOrderData getData() {
		return data;
	}

}
