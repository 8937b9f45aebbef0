/*
 * Groups a plan id and name with an ordered list of WdzPlanDetail steps. The list is stored and
 * returned by reference, so adding to the list from getPlan_detail_list changes this plan
 * directly, and a null list is accepted.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class WdzPlan {
	private String plant_plan_pkg_id;
	private String plant_plan_pkg_name;
	private ArrayList<WdzPlanDetail> plan_detail_list;
	
	public WdzPlan(String plant_plan_pkg_id, String plant_plan_pkg_name,
			ArrayList<WdzPlanDetail> plan_detail_list) {
		super();
		this.plant_plan_pkg_id = plant_plan_pkg_id;
		this.plant_plan_pkg_name = plant_plan_pkg_name;
		this.plan_detail_list = plan_detail_list;
	}

	public String getPlant_plan_pkg_id() {
		return plant_plan_pkg_id;
	}

	public void setPlant_plan_pkg_id(String plant_plan_pkg_id) {
		this.plant_plan_pkg_id = plant_plan_pkg_id;
	}

	public String getPlant_plan_pkg_name() {
		return plant_plan_pkg_name;
	}

	public void setPlant_plan_pkg_name(String plant_plan_pkg_name) {
		this.plant_plan_pkg_name = plant_plan_pkg_name;
	}

	public ArrayList<WdzPlanDetail> getPlan_detail_list() {
		return plan_detail_list;
	}

	public void setPlan_detail_list(ArrayList<WdzPlanDetail> plan_detail_list) {
		this.plan_detail_list = plan_detail_list;
	}

	@Override
	public String toString() {
		// Nests each detail's toString, so a plan with one step prints as "WdzPlan
		// [plant_plan_pkg_id=P1, plant_plan_pkg_name=A, plan_detail_list=[WdzPlanDetail
		// [start_date=..., ...]]]".
		return "WdzPlan [plant_plan_pkg_id=" + plant_plan_pkg_id
				+ ", plant_plan_pkg_name=" + plant_plan_pkg_name
				+ ", plan_detail_list=" + plan_detail_list + "]";
	}
	
}
