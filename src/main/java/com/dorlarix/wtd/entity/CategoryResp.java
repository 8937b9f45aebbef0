/*
 * Reply with a string code, a message and a CategoryData payload.
 */
package com.dorlarix.wtd.entity;

public class CategoryResp {

	private String code;
	private String msg;
	private CategoryData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public CategoryData getData() {
		return data;
	}

}
