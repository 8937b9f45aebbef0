/*
 * Shows repayment records, one row per RepaymentLogItem, with the bill period and a payment status
 * label. Rows are reused through a ViewCache tag whose getters find each TextView once. The list
 * given to the constructor must be an ArrayList, because it is cast to one and read by position in
 * getView.
 */
package com.dorlarix.wtd.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.RepaymentLogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 还款记录Adapter
 */
public class RepaymentLogAdapter extends ArrayAdapter<RepaymentLogItem> {
	/**
	 * The same list object that ArrayAdapter holds, so getCount and getView see the same items.
	 */
	private ArrayList<RepaymentLogItem> repaymentLogList;
			
	@SuppressWarnings("unchecked")
	public RepaymentLogAdapter(Context context, List<RepaymentLogItem> objects) {
		super(context, 0, objects);
		// An unchecked cast, so a List that is not an ArrayList throws a ClassCastException here.
		repaymentLogList = (ArrayList<RepaymentLogItem>) objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getContext must be an Activity, because its layout inflater is used for new rows.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater
					.inflate(R.layout.repayment_log_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		RepaymentLogItem repaymentLogItem = repaymentLogList.get(position);
		// 账单月
		viewCache.getTvPeriod().setText(repaymentLogItem.getCreditBillPeriod());
		// 状态
		TextView tvStatus = viewCache.getTvStatus();
		// A status of 1 shows "已还款" and a status of 0 shows "未还清", each in its own color. Any
		// other value runs neither branch, so a recycled row keeps its previous status text and
		// color.
		if (repaymentLogItem.getPayStatus() == 1) {
			tvStatus.setText("已还款");
			tvStatus.setTextColor(Color.parseColor("#fe5d55"));
		} else if (repaymentLogItem.getPayStatus() == 0) {
			tvStatus.setText("未还清");
			tvStatus.setTextColor(Color.parseColor("#38a4ef"));
		}

		return rowView;
	}
	
	/**
	 * viewHolder使用ListView中，为了提高性能。
	 * 
	 */
	private class ViewCache {
		/**
		 * The row's root view, searched by the getters below on first use only.
		 */
		private View baseView;
		private TextView tvPeriod;
		private TextView tvStatus;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTvPeriod() {
			if (tvPeriod == null) {
				tvPeriod = (TextView) baseView.findViewById(R.id.tv_period);
			}
			return tvPeriod;
		}

		public TextView getTvStatus() {
			if (tvStatus == null) {
				tvStatus = (TextView) baseView.findViewById(R.id.tv_status);
			}
			return tvStatus;
		}
	}

}
