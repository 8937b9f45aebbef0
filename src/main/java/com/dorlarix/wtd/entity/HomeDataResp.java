/*
 * Reply with a string code, a message and a HomeData payload.
 */
package com.dorlarix.wtd.entity;

public class HomeDataResp {

	private String code;
	private String msg;
	private HomeData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public HomeData getData() {
		return data;
	}

}
