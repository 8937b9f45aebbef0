/*
 * What sign-up returns: the guest id and its token.
 */
package com.dorlarix.wtd.entity;

public class SignUpData {

	private String guest_id;
	private String token;

	public String getGuest_id() {
		return guest_id;
	}

	public String getToken() {
		return token;
	}

}
