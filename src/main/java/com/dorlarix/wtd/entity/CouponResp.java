/*
 * Reply with a string code, a message and a CouponData payload.
 */
package com.dorlarix.wtd.entity;

public class CouponResp {

	private String code;
	private String msg;
	private CouponData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public CouponData getData() {
		return data;
	}

}
