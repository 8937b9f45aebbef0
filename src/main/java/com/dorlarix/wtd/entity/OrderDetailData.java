/*
 * Holds the detail view of one order as a plain data object: the constructor takes every field
 * positionally, getters return the stored values, and setters replace them without checks.
 * Compared with Order it adds user_desc, wechatno, shipping_id, shipping_no and sales_desc, keeps
 * the goods under order_goods, and has no order_id, return or comment fields. Fees are floats,
 * times are unparsed strings, and toString prints everything for logging.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class OrderDetailData {
	private String order_no;
	private String consignee;
	private String mobile;
	private String addr;
	/**
	 * user_desc, wechatno and sales_desc are free-text Strings stored as given; empty and null
	 * values pass through unchanged.
	 */
	private String user_desc;
	private String wechatno;
	private String add_time;
	private String pay_time;
	private String shipping_time;
	/**
	 * shipping_type and shipping_id are ints taken as given; the class assigns no meaning to
	 * particular values.
	 */
	private int shipping_type;
	private int shipping_id;
	private String shipping_no;
	private String sign_time;
	private int order_status;
	/**
	 * Held by reference, like goods_list in Order: getOrder_goods returns the same list object the
	 * constructor or setter received.
	 */
	private ArrayList<OrderGoods> order_goods;
	private float goods_total_fee;
	private float reduce_fee;
	private float wallet_fee;
	private float shipping_fee;
	/**
	 * Stored as given and not recomputed from the other four fees, so a setter call on one fee
	 * leaves final_fee unchanged.
	 */
	private float final_fee;
	private String sales_desc;

	/**
	 * Parameters are positional with long runs of the same type: nine Strings from order_no to
	 * shipping_time, and five floats for the fees. The order must match the declared field order
	 * exactly, because a swap still compiles.
	 */
	public OrderDetailData(String order_no, String consignee, String mobile,
			String addr, String user_desc, String wechatno, String add_time,
			String pay_time, String shipping_time, int shipping_type,
			int shipping_id, String shipping_no, String sign_time,
			int order_status, ArrayList<OrderGoods> order_goods,
			float goods_total_fee, float reduce_fee, float wallet_fee,
			float shipping_fee, float final_fee, String sales_desc) {
		super();
		this.order_no = order_no;
		this.consignee = consignee;
		this.mobile = mobile;
		this.addr = addr;
		this.user_desc = user_desc;
		this.wechatno = wechatno;
		this.add_time = add_time;
		this.pay_time = pay_time;
		this.shipping_time = shipping_time;
		this.shipping_type = shipping_type;
		this.shipping_id = shipping_id;
		this.shipping_no = shipping_no;
		this.sign_time = sign_time;
		this.order_status = order_status;
		this.order_goods = order_goods;
		this.goods_total_fee = goods_total_fee;
		this.reduce_fee = reduce_fee;
		this.wallet_fee = wallet_fee;
		this.shipping_fee = shipping_fee;
		this.final_fee = final_fee;
		this.sales_desc = sales_desc;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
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

	public String getUser_desc() {
		return user_desc;
	}

	public void setUser_desc(String user_desc) {
		this.user_desc = user_desc;
	}

	public String getWechatno() {
		return wechatno;
	}

	public void setWechatno(String wechatno) {
		this.wechatno = wechatno;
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

	public int getShipping_type() {
		return shipping_type;
	}

	public void setShipping_type(int shipping_type) {
		this.shipping_type = shipping_type;
	}
	
	public int getShipping_id() {
		return shipping_id;
	}

	public void setShipping_id(int shipping_id) {
		this.shipping_id = shipping_id;
	}

	public String getShipping_no() {
		return shipping_no;
	}

	public void setShipping_no(String shipping_no) {
		this.shipping_no = shipping_no;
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
	 * Returns the list itself, not a copy; it is null if null was stored.
	 */
	public ArrayList<OrderGoods> getOrder_goods() {
		return order_goods;
	}

	public void setOrder_goods(ArrayList<OrderGoods> order_goods) {
		this.order_goods = order_goods;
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

	public String getSales_desc() {
		return sales_desc;
	}

	public void setSales_desc(String sales_desc) {
		this.sales_desc = sales_desc;
	}

	@Override
	public String toString() {
		// Floats print with Float.toString (for example 3.0f becomes 3.0), and order_goods prints
		// its elements in brackets, or as null when it is null.
		return "OrderDetailData [order_no=" + order_no + ", consignee="
				+ consignee + ", mobile=" + mobile + ", addr=" + addr
				+ ", user_desc=" + user_desc + ", wechatno=" + wechatno
				+ ", add_time=" + add_time + ", pay_time=" + pay_time
				+ ", shipping_time=" + shipping_time + ", shipping_type="
				+ shipping_type + ", shipping_id=" + shipping_id
				+ ", shipping_no=" + shipping_no + ", sign_time=" + sign_time
				+ ", order_status=" + order_status + ", order_goods="
				+ order_goods + ", goods_total_fee=" + goods_total_fee
				+ ", reduce_fee=" + reduce_fee + ", wallet_fee=" + wallet_fee
				+ ", shipping_fee=" + shipping_fee + ", final_fee=" + final_fee
				+ ", sales_desc=" + sales_desc + "]";
	}

}
