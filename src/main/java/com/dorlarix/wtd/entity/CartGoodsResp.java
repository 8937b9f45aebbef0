/*
 * Reply with a string code, a message and a CartGoodsData payload.
 */
package com.dorlarix.wtd.entity;

public class CartGoodsResp {

	private String code;
	private String msg;
	private CartGoodsData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public CartGoodsData getData() {
		return data;
	}

}
