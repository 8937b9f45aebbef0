/*
 * Reply with a string code, a message and a PersonInfoData payload.
 */
package com.dorlarix.wtd.entity;

public class PersonInfoResp {

	private String code;
	private String msg;
	private PersonInfoData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public PersonInfoData getData() {
		return data;
	}

}
