/*
 * A reply envelope of code, msg and the ShopData list wrapper.
 */
package com.dorlarix.wtd.entity;

public class ShopResp {

	private String code;
	private String msg;
	private ShopData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ShopData getData() {
		return data;
	}

}
