/*
 * Holds one picture entry as five Strings, each stored exactly as given with no parsing.
 * create_time is text rather than a date type, so sorting or comparing entries by time is up to
 * the caller.
 */
package com.dorlarix.wtd.entity;

public class WdzPic {
	private String pic_name;
	private String mobile;
	private String nickname;
	private String create_time;
	private String pic_min_name;
	/**
	 * pic_min_name is the last constructor parameter even though its accessors come first in the
	 * class, so positional calls must follow this parameter order, not the accessor order.
	 */
	public WdzPic(String pic_name, String mobile, String nickname,
			String create_time, String pic_min_name) {
		super();
		this.pic_name = pic_name;
		this.mobile = mobile;
		this.nickname = nickname;
		this.create_time = create_time;
		this.pic_min_name = pic_min_name;
	}
	public String getPic_min_name() {
		return pic_min_name;
	}
	public void setPic_min_name(String pic_min_name) {
		this.pic_min_name = pic_min_name;
	}
	public String getPic_name() {
		return pic_name;
	}
	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	@Override
	public String toString() {
		// Prints mobile and nickname in full along with the other fields, so logging an instance
		// writes those values out.
		return "WdzPic [pic_name=" + pic_name + ", mobile=" + mobile
				+ ", nickname=" + nickname + ", create_time=" + create_time
				+ ", pic_min_name=" + pic_min_name + "]";
	}

}
