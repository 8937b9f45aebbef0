/*
 * Reply with a string code, a message and a DeliveryGoodsLogData payload.
 */
package com.dorlarix.wtd.entity;

public class DeliveryGoodsLogResp {

	private String code;
	private String msg;
	private DeliveryGoodsLogData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public DeliveryGoodsLogData getData() {
		return data;
	}

}
