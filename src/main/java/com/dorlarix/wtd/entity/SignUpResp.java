/*
 * A reply envelope of code, msg and the SignUpData guest id and token.
 */
package com.dorlarix.wtd.entity;

public class SignUpResp {

	private String code;
	private String msg;
	private SignUpData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public SignUpData getData() {
		return data;
	}

}
