/*
 * Reply with a string code, a message and a ListGoodsData payload.
 */
package com.dorlarix.wtd.entity;

public class ListGoodsResp {

	private String code;
	private String msg;
	private ListGoodsData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ListGoodsData getData() {
		return data;
	}

}
