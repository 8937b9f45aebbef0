/*
 * Reply with a string code, a message and an OrderData payload.
 */
package com.dorlarix.wtd.entity;

public class OrderResp {

	private String code;
	private String msg;
	private OrderData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public OrderData getData() {
		return data;
	}

}
