/*
 * Holds one order as a plain data object: the constructor takes every value in a fixed positional
 * order, each getter returns the stored field and each setter replaces it, with no checks and no
 * derived values. Money amounts are floats, times are kept as strings without parsing, and status
 * or flag fields are ints that accept any value. The goods list is held by reference, and toString
 * prints every field, including the list's elements, for logging.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class Order {
	private String order_id;
	private String order_no;
	private String pay_no;
	private float goods_total_fee;
	private float reduce_fee;
	private float wallet_fee;
	private float shipping_fee;
	/**
	 * Stored as given; nothing in this class computes it from goods_total_fee, reduce_fee,
	 * wallet_fee or shipping_fee, so any relation between them is up to whoever builds or updates
	 * the object.
	 */
	private float final_fee;
	private String consignee;
	private String mobile;
	private String addr;
	/**
	 * The four time fields are plain strings; no format is checked, and null stays null.
	 */
	private String add_time;
	private String pay_time;
	private String shipping_time;
	private String sign_time;
	/**
	 * Any int is accepted; the class defines no allowed values for order_status, can_comment,
	 * can_return or shipping_type.
	 */
	private int order_status;
	/**
	 * Held by reference: the list passed to the constructor or setter is the same object
	 * getGoods_list returns, so changes made through either side are shared.
	 */
	private ArrayList<OrderGoods> goods_list;
	private String return_id;
	private int can_comment;
	private int can_return;
	private float return_money;
	private int shipping_type;

	/**
	 * Arguments are positional, and long runs share a type: five floats in a row for the fees and
	 * seven Strings from consignee to sign_time. Swapping two of them still compiles, so check
	 * each call against this order.
	 */
	public Order(String order_id, String order_no, String pay_no,
			float goods_total_fee, float reduce_fee, float wallet_fee,
			float shipping_fee, float final_fee, String consignee,
			String mobile, String addr, String add_time, String pay_time,
			String shipping_time, String sign_time, int order_status,
			ArrayList<OrderGoods> goods_list, String return_id,
			int can_comment, int can_return, float return_money,int shipping_type) {
		super();
		this.order_id = order_id;
		this.order_no = order_no;
		this.pay_no = pay_no;
		this.goods_total_fee = goods_total_fee;
		this.reduce_fee = reduce_fee;
		this.wallet_fee = wallet_fee;
		this.shipping_fee = shipping_fee;
		this.final_fee = final_fee;
		this.consignee = consignee;
		this.mobile = mobile;
		this.addr = addr;
		this.add_time = add_time;
		this.pay_time = pay_time;
		this.shipping_time = shipping_time;
		this.sign_time = sign_time;
		this.order_status = order_status;
		this.goods_list = goods_list;
		this.return_id = return_id;
		this.can_comment = can_comment;
		this.can_return = can_return;
		this.return_money = return_money;
		this.shipping_type = shipping_type;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getPay_no() {
		return pay_no;
	}

	public void setPay_no(String pay_no) {
		this.pay_no = pay_no;
	}

	public float getGoods_total_fee() {
		return goods_total_fee;
	}

	public void setGoods_total_fee(float goods_total_fee) {
		this.goods_total_fee = goods_total_fee;
	}

	public float getReduce_fee() {
		return reduce_fee;
	}

	public void setReduce_fee(float reduce_fee) {
		this.reduce_fee = reduce_fee;
	}

	public float getWallet_fee() {
		return wallet_fee;
	}

	public void setWallet_fee(float wallet_fee) {
		this.wallet_fee = wallet_fee;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(float shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public float getFinal_fee() {
		return final_fee;
	}

	public void setFinal_fee(float final_fee) {
		this.final_fee = final_fee;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getShipping_time() {
		return shipping_time;
	}

	public void setShipping_time(String shipping_time) {
		this.shipping_time = shipping_time;
	}

	public String getSign_time() {
		return sign_time;
	}

	public void setSign_time(String sign_time) {
		this.sign_time = sign_time;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null if null was passed in.
	 */
	public ArrayList<OrderGoods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<OrderGoods> goods_list) {
		this.goods_list = goods_list;
	}

	public String getReturn_id() {
		return return_id;
	}

	public void setReturn_id(String return_id) {
		this.return_id = return_id;
	}

	public int getCan_comment() {
		return can_comment;
	}

	public void setCan_comment(int can_comment) {
		this.can_comment = can_comment;
	}

	public int getCan_return() {
		return can_return;
	}

	public void setCan_return(int can_return) {
		this.can_return = can_return;
	}

	public float getReturn_money() {
		return return_money;
	}

	public void setReturn_money(float return_money) {
		this.return_money = return_money;
	}

	public int getShipping_type() {
		return shipping_type;
	}

	public void setShipping_type(int shipping_type) {
		this.shipping_type = shipping_type;
	}

	@Override
	public String toString() {
		// Concatenation turns floats into text with Float.toString, so 12.5f prints as 12.5. The
		// goods_list prints as its elements' own toString values in brackets, or as null when the
		// list is null.
		return "Order [order_id=" + order_id + ", order_no=" + order_no
				+ ", pay_no=" + pay_no + ", goods_total_fee=" + goods_total_fee
				+ ", reduce_fee=" + reduce_fee + ", wallet_fee=" + wallet_fee
				+ ", shipping_fee=" + shipping_fee + ", final_fee=" + final_fee
				+ ", consignee=" + consignee + ", mobile=" + mobile
				+ ", addr=" + addr + ", add_time=" + add_time + ", pay_time="
				+ pay_time + ", shipping_time=" + shipping_time
				+ ", sign_time=" + sign_time + ", order_status=" + order_status
				+ ", goods_list=" + goods_list + ", return_id=" + return_id
				+ ", can_comment=" + can_comment + ", can_return=" + can_return
				+ ", return_money=" + return_money + ", shipping_type="
				+ shipping_type + "]";
	}
	
}
