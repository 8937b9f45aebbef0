/*
 * Server addresses read from a server reply: HTTP, TCP and UDP hosts, the TCP port, and URLs for
 * the shop, the home page, goods pictures in two sizes, coupons, goods, HTTP calls, pictures and
 * the Alipay notify address. Every field is a private string with a getter and no setter.
 */
package com.dorlarix.wtd.entity;

public class ServerData {

	private String http_ip;
	private String tcp_ip;
	/**
	 * Kept as text rather than a number, so any numeric use needs a parse first.
	 */
	private String tcp_port;
	private String udp_ip;
	private String shop_url;
	private String homepage_url;
	private String goods_pic_big_url;
	private String goods_pic_min_url;
	private String coupon_url;
	private String goods_url;
	private String http_url;
	private String pic_url;
	private String alipay_notify_url;

	public String getHttp_ip() {
		return http_ip;
	}

	public String getTcp_ip() {
		return tcp_ip;
	}

	public String getTcp_port() {
		return tcp_port;
	}

	public String getUdp_ip() {
		return udp_ip;
	}

	public String getShop_url() {
		return shop_url;
	}

	public String getHomepage_url() {
		return homepage_url;
	}

	public String getGoods_pic_big_url() {
		return goods_pic_big_url;
	}

	public String getGoods_pic_min_url() {
		return goods_pic_min_url;
	}

	public String getCoupon_url() {
		return coupon_url;
	}

	public String getGoods_url() {
		return goods_url;
	}

	public String getHttp_url() {
		return http_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getAlipay_notify_url() {
		return alipay_notify_url;
	}

}
