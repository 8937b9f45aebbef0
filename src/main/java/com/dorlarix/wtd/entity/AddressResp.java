/*
 * Reply with a string code, a message and an AddressData payload.
 */
package com.dorlarix.wtd.entity;

public class AddressResp {

	private String code;
	private String msg;
	private AddressData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public AddressData getData() {
		return data;
	}

}
