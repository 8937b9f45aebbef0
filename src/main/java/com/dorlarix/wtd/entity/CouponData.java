/*
 * Wraps one ArrayList of Coupon under user_coupon_list, passing the same reference through the
 * constructor, getter and setter.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class CouponData {
	public CouponData(ArrayList<Coupon> user_coupon_list) {
		super();
		this.user_coupon_list = user_coupon_list;
	}

	private ArrayList<Coupon> user_coupon_list;

	public ArrayList<Coupon> getUser_coupon_list() {
		return user_coupon_list;
	}

	public void setUser_coupon_list(ArrayList<Coupon> user_coupon_list) {
		this.user_coupon_list = user_coupon_list;
	}

	/**
	 * Expands each Coupon through its own toString inside the brackets.
	 */
	@Override
	public String toString() {
		return "CouponData [user_coupon_list=" + user_coupon_list + "]";
	}

}
