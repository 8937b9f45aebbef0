/*
 * Reply with a string code, a message and a CommentData payload.
 */
package com.dorlarix.wtd.entity;

public class CommentResp {

	private String code;
	private String msg;
	private CommentData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public CommentData getData() {
		return data;
	}

}
