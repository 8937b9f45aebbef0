/*
 * One related shop, given as an id and a name, both strings.
 */
package com.dorlarix.wtd.entity;

public class Shop {

	private String rela_shop_id;
	private String rela_shop_name;

	public String getRela_shop_id() {
		return rela_shop_id;
	}

	public String getRela_shop_name() {
		return rela_shop_name;
	}

}
