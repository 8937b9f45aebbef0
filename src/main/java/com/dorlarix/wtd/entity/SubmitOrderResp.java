/*
 * A reply envelope of code, msg and the SubmitOrderData order id and number.
 */
package com.dorlarix.wtd.entity;

public class SubmitOrderResp {

	private String code;
	private String msg;
	private SubmitOrderData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public SubmitOrderData getData() {
		return data;
	}

}
