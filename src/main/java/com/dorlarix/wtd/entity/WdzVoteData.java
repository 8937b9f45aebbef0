/*
 * Holds one vote: its name and id, a list of WdzOption entries, and a summary made of max_option
 * and percent. The summary fields are stored as given and are never computed from option_list.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class WdzVoteData {
	/**
	 * Set independently of option_list, so it can name an option that is not in the list, and
	 * nothing updates it when the list changes.
	 */
	private String max_option;
	/**
	 * A whole-number int with no range check, so values outside 0 to 100 are stored unchanged.
	 */
	private int percent;
	private String vote_name;
	private String vote_id;
	/**
	 * Kept by reference and returned as the same list by getOption_list.
	 */
	private ArrayList<WdzOption> option_list;
	
	public WdzVoteData(String max_option, int percent, String vote_name,
			String vote_id, ArrayList<WdzOption> option_list) {
		super();
		this.max_option = max_option;
		this.percent = percent;
		this.vote_name = vote_name;
		this.vote_id = vote_id;
		this.option_list = option_list;
	}

	public String getMax_option() {
		return max_option;
	}

	public void setMax_option(String max_option) {
		this.max_option = max_option;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getVote_name() {
		return vote_name;
	}

	public void setVote_name(String vote_name) {
		this.vote_name = vote_name;
	}

	public String getVote_id() {
		return vote_id;
	}

	public void setVote_id(String vote_id) {
		this.vote_id = vote_id;
	}

	public ArrayList<WdzOption> getOption_list() {
		return option_list;
	}

	public void setOption_list(ArrayList<WdzOption> option_list) {
		this.option_list = option_list;
	}

	@Override
	public String toString() {
		return "WdzVoteData [max_option=" + max_option + ", percent="
				+ percent + ", vote_name=" + vote_name + ", vote_id="
				+ vote_id + ", option_list=" + option_list + "]";
	}
}
