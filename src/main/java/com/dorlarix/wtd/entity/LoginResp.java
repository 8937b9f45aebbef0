/*
 * Reply with a string code, a message and a LoginData payload.
 */
package com.dorlarix.wtd.entity;

public class LoginResp {

	private String code;
	private String msg;
	private LoginData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public LoginData getData() {
		return data;
	}

}
