/*
 * Holds one coupon: an id, a name, a float amount, an image path, two ints named status and
 * can_use, a remark, and start and end dates kept as strings.
 */
package com.dorlarix.wtd.entity;

public class Coupon {
	/**
	 * Takes nine arguments in a fixed order. status and can_use are adjacent ints, and remark,
	 * start_date and end_date are adjacent Strings, so a swapped pair compiles but lands in the
	 * wrong field.
	 */
	public Coupon(String guest_coupon_id, String coupon_name,
			float coupon_money, String coupon_img_path, int status,
			int can_use, String remark, String start_date, String end_date) {
		super();
		this.guest_coupon_id = guest_coupon_id;
		this.coupon_name = coupon_name;
		this.coupon_money = coupon_money;
		this.coupon_img_path = coupon_img_path;
		this.status = status;
		this.can_use = can_use;
		this.remark = remark;
		this.start_date = start_date;
		this.end_date = end_date;
	}

	private String guest_coupon_id;
	private String coupon_name;
	private float coupon_money;
	private String coupon_img_path;
	/**
	 * status and can_use are stored as given with no range check.
	 */
	private int status;
	private int can_use;
	private String remark;
	/**
	 * start_date and end_date are stored as the text given; nothing in this class parses,
	 * validates or orders them.
	 */
	private String start_date;
	private String end_date;

	public String getGuest_coupon_id() {
		return guest_coupon_id;
	}

	public void setGuest_coupon_id(String guest_coupon_id) {
		this.guest_coupon_id = guest_coupon_id;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}

	public float getCoupon_money() {
		return coupon_money;
	}

	public void setCoupon_money(float coupon_money) {
		this.coupon_money = coupon_money;
	}

	public String getCoupon_img_path() {
		return coupon_img_path;
	}

	public void setCoupon_img_path(String coupon_img_path) {
		this.coupon_img_path = coupon_img_path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCan_use() {
		return can_use;
	}

	public void setCan_use(int can_use) {
		this.can_use = can_use;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	/**
	 * Prints coupon_money through float concatenation, so 5f appears as 5.0 and 0.1f as 0.1; null
	 * strings appear as null.
	 */
	@Override
	public String toString() {
		return "Coupon [guest_coupon_id=" + guest_coupon_id + ", coupon_name="
				+ coupon_name + ", coupon_money=" + coupon_money
				+ ", coupon_img_path=" + coupon_img_path + ", status=" + status
				+ ", can_use=" + can_use + ", remark=" + remark
				+ ", start_date=" + start_date + ", end_date=" + end_date + "]";
	}

}
