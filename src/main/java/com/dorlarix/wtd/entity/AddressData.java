/*
 * Wraps one ArrayList of Address under the user_addr_list name, and the constructor and setter
 * store the given list reference itself.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class AddressData {
	public AddressData(ArrayList<Address> user_addr_list) {
		super();
		this.user_addr_list = user_addr_list;
	}

	private ArrayList<Address> user_addr_list;

	public ArrayList<Address> getUser_addr_list() {
		return user_addr_list;
	}

	public void setUser_addr_list(ArrayList<Address> user_addr_list) {
		this.user_addr_list = user_addr_list;
	}

	/**
	 * Prints the list through ArrayList.toString, which uses each Address's own toString; a null
	 * list prints as null.
	 */
	@Override
	public String toString() {
		return "AddressData [user_addr_list=" + user_addr_list + "]";
	}

}
