/*
 * Wraps one ArrayList of ChangeLog. The constructor, getter and setter pass the same list
 * reference through without copying, and toString prints it inline.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class ChangeLogData {
	private ArrayList<ChangeLog> changeLog_list;

	public ChangeLogData(ArrayList<ChangeLog> changeLog_list) {
		super();
		this.changeLog_list = changeLog_list;
	}

	public ArrayList<ChangeLog> getChangeLog_list() {
		return changeLog_list;
	}

	public void setChangeLog_list(ArrayList<ChangeLog> changeLog_list) {
		this.changeLog_list = changeLog_list;
	}

	@Override
	public String toString() {
		return "ChangeLogData [changeLog_list=" + changeLog_list + "]";
	}
}
