/*
 * Reply with a string code, a message and a DeliveryGoodsListData payload.
 */
package com.dorlarix.wtd.entity;

public class DeliveryGoodsListResp {

	private String code;
	private String msg;
	private DeliveryGoodsListData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public DeliveryGoodsListData getData() {
		return data;
	}

}
