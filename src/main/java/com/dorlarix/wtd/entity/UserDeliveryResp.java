/*
 * A reply envelope of code, msg and the UserDeliveryData list wrapper.
 */
package com.dorlarix.wtd.entity;

public class UserDeliveryResp {

	private String code;
	private String msg;
	private UserDeliveryData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public UserDeliveryData getData() {
		return data;
	}

}
