/*
 * Wraps the list of related shops from a shop reply.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class ShopData {

	private ArrayList<Shop> shop_rela_list;

	public ArrayList<Shop> getShop_rela_list() {
		return shop_rela_list;
	}

}
