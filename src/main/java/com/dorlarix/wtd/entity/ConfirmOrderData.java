/*
 * Collects address and contact fields, a receiving time, lists of PickupPoint, Shipping and
 * OrderGoods, a coupon id, four float fee amounts and a promotion string. All are set by one
 * fourteen-argument constructor, and no toString is declared.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class ConfirmOrderData {

	private String addr_id;
	private String consignee;
	private String mobile;
	private String addr;
	private String receving_time;
	/**
	 * The three lists are stored by reference as passed; a null list stays null and an empty one
	 * stays empty.
	 */
	private ArrayList<PickupPoint> pickuppoint_list;
	private ArrayList<Shipping> shipping_list;
	private ArrayList<OrderGoods> order_goods;
	private String guest_coupon_id;
	/**
	 * The fees are floats, which hold about seven significant digits. For example, 12345.67f is
	 * stored as 12345.669921875, though Float.toString prints it back as 12345.67.
	 */
	private float reduce_fee;
	private float wallet_fee;
	private float goods_total_fee;
	private String prom_content;
	/**
	 * bill_fee is stored as given; nothing here derives it from goods_total_fee, reduce_fee or
	 * wallet_fee.
	 */
	private float bill_fee;

	/**
	 * Argument order matters. Five adjacent Strings, addr_id through receving_time, come first,
	 * and reduce_fee, wallet_fee and goods_total_fee are adjacent floats, so swapping any of them
	 * compiles without error. bill_fee comes last, after prom_content.
	 */
	public ConfirmOrderData(String addr_id, String consignee, String mobile,
			String addr, String receving_time,ArrayList<PickupPoint> pickuppoint_list,
			ArrayList<Shipping> shipping_list,
			ArrayList<OrderGoods> order_goods, String guest_coupon_id,
			float reduce_fee, float wallet_fee, float goods_total_fee,
			String prom_content, float bill_fee) {
		super();
		this.addr_id = addr_id;
		this.consignee = consignee;
		this.mobile = mobile;
		this.addr = addr;
		this.receving_time = receving_time;
		this.pickuppoint_list = pickuppoint_list;
		this.shipping_list = shipping_list;
		this.order_goods = order_goods;
		this.guest_coupon_id = guest_coupon_id;
		this.reduce_fee = reduce_fee;
		this.wallet_fee = wallet_fee;
		this.goods_total_fee = goods_total_fee;
		this.prom_content = prom_content;
		this.bill_fee = bill_fee;
	}

	public String getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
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

	public ArrayList<PickupPoint> getPickuppoint_list() {
		return pickuppoint_list;
	}

	public void setPickuppoint_list(ArrayList<PickupPoint> pickuppoint_list) {
		this.pickuppoint_list = pickuppoint_list;
	}

	public ArrayList<Shipping> getShipping_list() {
		return shipping_list;
	}

	public void setShipping_list(ArrayList<Shipping> shipping_list) {
		this.shipping_list = shipping_list;
	}

	public ArrayList<OrderGoods> getOrder_goods() {
		return order_goods;
	}

	public void setOrder_goods(ArrayList<OrderGoods> order_goods) {
		this.order_goods = order_goods;
	}

	public String getGuest_coupon_id() {
		return guest_coupon_id;
	}

	public void setGuest_coupon_id(String guest_coupon_id) {
		this.guest_coupon_id = guest_coupon_id;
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

	public float getGoods_total_fee() {
		return goods_total_fee;
	}

	public void setGoods_total_fee(float goods_total_fee) {
		this.goods_total_fee = goods_total_fee;
	}

	public String getProm_content() {
		return prom_content;
	}

	public void setProm_content(String prom_content) {
		this.prom_content = prom_content;
	}

	/**
	 * These accessors are declared after the others but read and write the same receving_time
	 * field that the constructor sets fifth.
	 */
	public String getReceving_time() {
		return receving_time;
	}

	public void setReceving_time(String receving_time) {
		this.receving_time = receving_time;
	}

	public float getBill_fee() {
		return bill_fee;
	}

	public void setBill_fee(float bill_fee) {
		this.bill_fee = bill_fee;
	}



}
