/*
 * Reply with a string code, a message and an OrderDetailData payload.
 */
package com.dorlarix.wtd.entity;

public class OrderDetailResp {

	private String code;
	private String msg;
	private OrderDetailData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public OrderDetailData getData() {
		return data;
	}

}
