/*
 * Reply with a string code, a message and a ChangeLogData payload.
 */
package com.dorlarix.wtd.entity;

public class ChangeLogResp {

	private String code;
	private String msg;
	private ChangeLogData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ChangeLogData getData() {
		return data;
	}

}
