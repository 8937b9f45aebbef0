/*
 * A reply envelope: code and msg strings with one ReturnOrderData as its data.
 */
package com.dorlarix.wtd.entity;

public class ReturnOrderResp {

	private String code;
	private String msg;
	private ReturnOrderData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ReturnOrderData getData() {
		return data;
	}

}
