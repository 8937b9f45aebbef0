/*
 * Holds one land record as nineteen plain fields, all filled by the single constructor and later
 * read or replaced one at a time through getters and setters. No method checks, converts or
 * derives anything, so every String may be null or in any format and every int accepts any value.
 * The values mix types: temperature, humidity and soilmoisture are Strings, while light and fan
 * are ints, so callers must parse the Strings themselves. toString prints every field on one line.
 */
package com.dorlarix.wtd.entity;

public class WdzLandData {
	private String land_id;
	/**
	 * Kept as a raw int with no range check; nothing in this class maps values to named states.
	 */
	private int land_state;
	private String guest_id;
	private String nickname;
	private String goods_id;
	private String plant_plan_pkg_id;
	private String img;
	/**
	 * Stored as int rather than boolean, so any integer, not just 0 or 1, can be held and is
	 * returned unchanged.
	 */
	private int is_my_attention;
	private int is_my_fans;
	private int level;
	/**
	 * Stored as given and printed in full by toString together with every other field, so logging
	 * the object writes this value out.
	 */
	private String seccode;
	private String remark;
	/**
	 * Kept as text exactly as received, so a value such as "23.5" must be parsed by the caller
	 * before any arithmetic or comparison.
	 */
	private String temperature;
	private String humidity;
	/**
	 * Unlike the readings held as Strings, light and fan are ints, so an absent value cannot be
	 * null here and shows up as whatever int was passed.
	 */
	private int light;
	private int fan;
	private String soilmoisture;
	private String wdz_land_name;
	private String videourl;
	
	/**
	 * Parameters follow the field declaration order, and many neighbours share a type (for example
	 * guest_id, nickname and goods_id are all Strings), so swapped arguments compile without error
	 * and are stored in the wrong fields.
	 */
	public WdzLandData(String land_id, int land_state, String guest_id,
			String nickname, String goods_id, String plant_plan_pkg_id,
			String img, int is_my_attention, int is_my_fans, int level,
			String seccode, String remark, String temperature, String humidity,
			int light, int fan, String soilmoisture, String wdz_land_name,
			String videourl) {
		super();
		this.land_id = land_id;
		this.land_state = land_state;
		this.guest_id = guest_id;
		this.nickname = nickname;
		this.goods_id = goods_id;
		this.plant_plan_pkg_id = plant_plan_pkg_id;
		this.img = img;
		this.is_my_attention = is_my_attention;
		this.is_my_fans = is_my_fans;
		this.level = level;
		this.seccode = seccode;
		this.remark = remark;
		this.temperature = temperature;
		this.humidity = humidity;
		this.light = light;
		this.fan = fan;
		this.soilmoisture = soilmoisture;
		this.wdz_land_name = wdz_land_name;
		this.videourl = videourl;
	}

	public String getLand_id() {
		return land_id;
	}

	/**
	 * Like every setter here, this assigns the argument directly with no validation, so null or
	 * empty input replaces the current value.
	 */
	public void setLand_id(String land_id) {
		this.land_id = land_id;
	}

	public int getLand_state() {
		return land_state;
	}

	public void setLand_state(int land_state) {
		this.land_state = land_state;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getPlant_plan_pkg_id() {
		return plant_plan_pkg_id;
	}

	public void setPlant_plan_pkg_id(String plant_plan_pkg_id) {
		this.plant_plan_pkg_id = plant_plan_pkg_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getIs_my_attention() {
		return is_my_attention;
	}

	public void setIs_my_attention(int is_my_attention) {
		this.is_my_attention = is_my_attention;
	}

	public int getIs_my_fans() {
		return is_my_fans;
	}

	public void setIs_my_fans(int is_my_fans) {
		this.is_my_fans = is_my_fans;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSeccode() {
		return seccode;
	}

	public void setSeccode(String seccode) {
		this.seccode = seccode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getFan() {
		return fan;
	}

	public void setFan(int fan) {
		this.fan = fan;
	}

	public String getSoilmoisture() {
		return soilmoisture;
	}

	public void setSoilmoisture(String soilmoisture) {
		this.soilmoisture = soilmoisture;
	}

	public String getWdz_land_name() {
		return wdz_land_name;
	}

	public void setWdz_land_name(String wdz_land_name) {
		this.wdz_land_name = wdz_land_name;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	@Override
	public String toString() {
		// Concatenation turns null Strings into "null", so a record with only land_id "L1" and
		// land_state 2 set prints as "WdzLandData [land_id=L1, land_state=2, guest_id=null, ...]".
		return "WdzLandData [land_id=" + land_id + ", land_state="
				+ land_state + ", guest_id=" + guest_id + ", nickname="
				+ nickname + ", goods_id=" + goods_id + ", plant_plan_pkg_id="
				+ plant_plan_pkg_id + ", img=" + img + ", is_my_attention="
				+ is_my_attention + ", is_my_fans=" + is_my_fans + ", level="
				+ level + ", seccode=" + seccode + ", remark=" + remark
				+ ", temperature=" + temperature + ", humidity=" + humidity
				+ ", light=" + light + ", fan=" + fan + ", soilmoisture="
				+ soilmoisture + ", wdz_land_name=" + wdz_land_name
				+ ", videourl=" + videourl + "]";
	}

}
