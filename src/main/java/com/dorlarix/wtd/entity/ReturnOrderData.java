/*
 * One return order record with id, number, amount, title, status, content and apply time; the
 * class has getters and no setters.
 */
package com.dorlarix.wtd.entity;

public class ReturnOrderData {

	private String return_id;
	private String return_no;
	/**
	 * A float, so amounts such as 0.1 are held only approximately.
	 */
	private float return_money;
	private String title;
	private String status;
	private String content;
	private String apply_time;

	public String getReturn_id() {
		return return_id;
	}

	public String getReturn_no() {
		return return_no;
	}

	public float getReturn_money() {
		return return_money;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getApply_time() {
		return apply_time;
	}

}
