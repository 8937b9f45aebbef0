/*
 * Reply with a string code, a message and a RemarkData payload.
 */
package com.dorlarix.wtd.entity;

public class RemarkResp {

	private String code;
	private String msg;
	private RemarkData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public RemarkData getData() {
		return data;
	}

}
