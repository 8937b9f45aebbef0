/*
 * Holds the single return_id string found in a return reply's data.
 */
package com.dorlarix.wtd.entity;

public class ReturnData {

	private String return_id;

	public String getReturn_id() {
		return return_id;
	}

}
