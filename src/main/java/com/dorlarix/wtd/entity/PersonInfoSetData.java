/*
 * Wraps a single guest_id string so it can be passed as one object; the constructor and setter
 * store it unchecked.
 */
package com.dorlarix.wtd.entity;

public class PersonInfoSetData {
	private String guest_id;

	public PersonInfoSetData(String guest_id) {
		super();
		this.guest_id = guest_id;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	@Override
	public String toString() {
		return "PersonInfoSetData [guest_id=" + guest_id + "]";
	}

}
