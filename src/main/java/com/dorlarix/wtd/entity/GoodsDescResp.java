/*
 * Reply with a string code, a message and a GoodsDescData payload.
 */
package com.dorlarix.wtd.entity;

public class GoodsDescResp {

	private String code;
	private String msg;
	private GoodsDescData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public GoodsDescData getData() {
		return data;
	}

}
