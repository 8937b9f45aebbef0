/*
 * Holds a set of account values as a plain data object: names, a balance, five order counters and
 * credit figures. The constructor sets every field except state, getters and setters read and
 * replace single fields, and toString prints them for logging. The state field is reached only
 * through getStatus and setStatus. The used-credit value is stored in useed_credit but exposed
 * through getUsed_credit and setUsed_credit, so some names callers see differ from the field
 * names.
 */
package com.dorlarix.wtd.entity;

public class PersonInfoData {
	/**
	 * Not a constructor parameter, so it stays 0 until setStatus is called, and toString leaves it
	 * out.
	 */
	private int state;
	private String guest_id;
	private String shop_name;
	private String real_name;
	private String img;
	private float balance;
	/**
	 * The constructor and setService_phone assign this capitalised field without this., because
	 * the parameter is spelled service_phone and so does not hide it.
	 */
	private String Service_phone;
	/**
	 * Five counters held as separate ints with no fixed meaning here; each is stored as passed,
	 * and negative values are not rejected.
	 */
	private int order_count_1;
	private int order_count_2;
	private int order_count_3;
	private int order_count_4;
	private int order_count_5;
	private int new_delivery_count;
	private String goods_property;
	// 授信信息,记录当前的额度等信息！
	private float available_credit;
	/**
	 * Stored as useed_credit; the constructor parameter used_credit, getUsed_credit and
	 * setUsed_credit all read or write this field.
	 */
	private float useed_credit;
	private String repayment_date;
	private String credit_bill_id;
	private float need_payment;
	private int pay_status;
	private int acct_type;
	private String level; //门店等级

	/**
	 * Arguments follow the field order with state left out. The six int counters in a row, and the
	 * available_credit and used_credit floats, can be swapped without a compile error.
	 */
	public PersonInfoData(String guest_id, String shop_name, String real_name,
			String img, float balance, String service_phone,
			int order_count_1, int order_count_2, int order_count_3,
			int order_count_4, int order_count_5, int new_delivery_count,
			String goods_property,float available_credit,float used_credit,String repayment_date,
			String credit_bill_id,float need_payment,int pay_status,int acct_type,String level) {
		super();
		this.guest_id = guest_id;
		this.shop_name = shop_name;
		this.real_name = real_name;
		this.img = img;
		this.balance = balance;
		Service_phone = service_phone;
		this.order_count_1 = order_count_1;
		this.order_count_2 = order_count_2;
		this.order_count_3 = order_count_3;
		this.order_count_4 = order_count_4;
		this.order_count_5 = order_count_5;
		this.new_delivery_count = new_delivery_count;
		this.goods_property = goods_property;
		this.available_credit=available_credit;
		this.useed_credit=used_credit;
		this.repayment_date=repayment_date;
		this.credit_bill_id=credit_bill_id;
		this.need_payment=need_payment;
		this.pay_status=pay_status;
		this.acct_type=acct_type;
		this.level=level;
	}
	
	
	/**
	 * Reads the state field; because of the accessor names, JavaBeans-style introspection sees
	 * this value as a property called status.
	 */
	public int getStatus() {
		return state;
	}

	public void setStatus(int status) {
		this.state = status;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getService_phone() {
		return Service_phone;
	}

	public void setService_phone(String service_phone) {
		Service_phone = service_phone;
	}

	public int getOrder_count_1() {
		return order_count_1;
	}

	public void setOrder_count_1(int order_count_1) {
		this.order_count_1 = order_count_1;
	}

	public int getOrder_count_2() {
		return order_count_2;
	}

	public void setOrder_count_2(int order_count_2) {
		this.order_count_2 = order_count_2;
	}

	public int getOrder_count_3() {
		return order_count_3;
	}

	public void setOrder_count_3(int order_count_3) {
		this.order_count_3 = order_count_3;
	}

	public int getOrder_count_4() {
		return order_count_4;
	}

	public void setOrder_count_4(int order_count_4) {
		this.order_count_4 = order_count_4;
	}

	public int getOrder_count_5() {
		return order_count_5;
	}

	public void setOrder_count_5(int order_count_5) {
		this.order_count_5 = order_count_5;
	}

	public int getNew_delivery_count() {
		return new_delivery_count;
	}

	public void setNew_delivery_count(int new_delivery_count) {
		this.new_delivery_count = new_delivery_count;
	}

	public String getGoods_property() {
		return goods_property;
	}

	public void setGoods_property(String goods_property) {
		this.goods_property = goods_property;
	}
	
	public float getAvailable_credit() {
		return available_credit;
	}

	public void setAvailable_credit(float available_credit) {
		this.available_credit = available_credit;
	}

	public float getUsed_credit() {
		return useed_credit;
	}

	public void setUsed_credit(float used_credit) {
		this.useed_credit = used_credit;
	}


	public String getRepayment_date() {
		return repayment_date;
	}

	public void setRepayment_date(String repayment_date) {
		this.repayment_date = repayment_date;
	}

	public String getCredit_bill_id() {
		return credit_bill_id;
	}

	public void setCredit_bill_id(String credit_bill_id) {
		this.credit_bill_id = credit_bill_id;
	}

	public float getNeed_payment() {
		return need_payment;
	}

	public void setNeed_payment(float need_payment) {
		this.need_payment = need_payment;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getAcct_type() {
		return acct_type;
	}

	public void setAcct_type(int acct_type) {
		this.acct_type = acct_type;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	@Override
	public String toString() {
		// Lists every field except state, and labels the useed_credit value as used_credit.
		return "PersonInfoData [guest_id=" + guest_id + ", shop_name="
				+ shop_name + ", real_name=" + real_name + ", img=" + img
				+ ", balance=" + balance + ", Service_phone=" + Service_phone
				+ ", order_count_1=" + order_count_1 + ", order_count_2="
				+ order_count_2 + ", order_count_3=" + order_count_3
				+ ", order_count_4=" + order_count_4 + ", order_count_5="
				+ order_count_5 + ", new_delivery_count=" + new_delivery_count
				+ ", goods_property=" + goods_property + ", available_credit="
				+ available_credit + ", used_credit=" + useed_credit
				+ ", repayment_date=" + repayment_date + ", credit_bill_id="
				+ credit_bill_id + ", need_payment=" + need_payment
				+ ", pay_status=" + pay_status + ", acct_type=" + acct_type
				+ ", level=" + level + "]";
	}


}
