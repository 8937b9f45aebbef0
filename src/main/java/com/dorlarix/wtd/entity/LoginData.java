/*
 * Carries the result of one login as nine strings: a guest id, a token and seven image or banner
 * addresses. The constructor takes all nine by position. Each field then has a plain getter and
 * setter with no checks.
 */
package com.dorlarix.wtd.entity;

/**
 * No toString is overridden, so printing a LoginData shows only the class name and a hash code,
 * not the token or the addresses.
 */
public class LoginData {
	
	private String guest_id;
	private String token;
	private String homepage_img_url;
	private String cat_img_url;					
	private String goods_img_url;
	private String goods_desc_img_url;
	private String coupon_img_url;
	private String shop_banner_url;
	private String activity_img_url;
	
	/**
	 * All nine parameters are String, so passing two in the wrong order compiles and silently
	 * swaps them. Keep the order of the field declarations when calling.
	 */
	public LoginData(String guest_id, String token, String homepage_img_url,
			String cat_img_url, String goods_img_url,
			String goods_desc_img_url, String coupon_img_url,
			String shop_banner_url, String activity_img_url) {
		this.guest_id = guest_id;
		this.token = token;
		this.homepage_img_url = homepage_img_url;
		this.cat_img_url = cat_img_url;
		this.goods_img_url = goods_img_url;
		this.goods_desc_img_url = goods_desc_img_url;
		this.coupon_img_url = coupon_img_url;
		this.shop_banner_url = shop_banner_url;
		this.activity_img_url = activity_img_url;
	}
	public String getGuest_id() {
		return guest_id;
	}
	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}
	public String getToken() {
		return token;
	}
	/**
	 * Replaces the token with no check, so null or empty values are stored as given.
	 */
	public void setToken(String token) {
		this.token = token;
	}
	public String getHomepage_img_url() {
		return homepage_img_url;
	}
	public void setHomepage_img_url(String homepage_img_url) {
		this.homepage_img_url = homepage_img_url;
	}
	public String getCat_img_url() {
		return cat_img_url;
	}
	public void setCat_img_url(String cat_img_url) {
		this.cat_img_url = cat_img_url;
	}
	public String getGoods_img_url() {
		return goods_img_url;
	}
	public void setGoods_img_url(String goods_img_url) {
		this.goods_img_url = goods_img_url;
	}
	public String getGoods_desc_img_url() {
		return goods_desc_img_url;
	}
	public void setGoods_desc_img_url(String goods_desc_img_url) {
		this.goods_desc_img_url = goods_desc_img_url;
	}
	public String getCoupon_img_url() {
		return coupon_img_url;
	}
	public void setCoupon_img_url(String coupon_img_url) {
		this.coupon_img_url = coupon_img_url;
	}
	public String getShop_banner_url() {
		return shop_banner_url;
	}
	public void setShop_banner_url(String shop_banner_url) {
		this.shop_banner_url = shop_banner_url;
	}
	public String getActivity_img_url() {
		return activity_img_url;
	}
	public void setActivity_img_url(String activity_img_url) {
		this.activity_img_url = activity_img_url;
	}
	
	
}
