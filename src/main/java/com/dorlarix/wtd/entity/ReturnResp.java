/*
 * A reply envelope of code, msg and a ReturnData carrying the return id.
 */
package com.dorlarix.wtd.entity;

public class ReturnResp {

	private String code;
	private String msg;
	private ReturnData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ReturnData getData() {
		return data;
	}

}
