/*
 * Renders each AcctLogDelItem as a row with its goods name, creation time and an amount badge
 * whose colour and sign follow the item's action code. getView reuses a recycled row when one is
 * given and keeps a ViewCache in the row's tag, so each TextView is looked up at most once per row
 * view. The constructor's context must be an Activity, because getView casts it to get a layout
 * inflater.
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
import com.dorlarix.wtd.entity.AcctLogDelItem;
import com.dorlarix.wtd.util.Util;

import java.util.ArrayList;

public class AcctLogDelListAdapter extends ArrayAdapter<AcctLogDelItem> {
	private ArrayList<AcctLogDelItem> acctLogDelList;

	public AcctLogDelListAdapter(Context context,
			ArrayList<AcctLogDelItem> acctLogDelList) {
		super(context, 0, acctLogDelList);
		this.acctLogDelList = acctLogDelList;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;

		ViewCache viewCache;
		// With no recycled row, a new one is inflated without a parent and given a fresh cache.
		// Otherwise the cache stored in its tag is read back.
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater
					.inflate(R.layout.acct_log_del_list_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		AcctLogDelItem acctLogDelItem = acctLogDelList.get(position);
		TextView tvBillDtlName = viewCache.getTvBillDtlName();
		tvBillDtlName.setText(acctLogDelItem.getGoods_name());
		
		TextView tvCreateTime = viewCache.getTvCreateTime();
		tvCreateTime.setText(acctLogDelItem.getCreate_time());
		
		TextView tvBillMoney = viewCache.getTvBillMoney();
		// Action 0, and any value other than 1, shows the plain formatted fee on grey. Action 1
		// shows it on red with a leading minus, so if Util.formatMethod returns "12.50" the text
		// is "-12.50".
		if(acctLogDelItem.getAction() == 0){
			//灰色底
			tvBillMoney.setBackgroundColor(Color.parseColor("#999999"));
			tvBillMoney.setText(Util.formatMethod(acctLogDelItem.getOrder_fee()));
		}else if(acctLogDelItem.getAction() == 1){
			//红色底和显示减号
			tvBillMoney.setBackgroundColor(Color.parseColor("#fe5e53"));
			tvBillMoney.setText("-"+Util.formatMethod(acctLogDelItem.getOrder_fee()));
		}else{
			//灰色底
			tvBillMoney.setBackgroundColor(Color.parseColor("#999999"));
			tvBillMoney.setText(Util.formatMethod(acctLogDelItem.getOrder_fee())+"");
		}
		return rowView;
	}

	/**
	 * Finds each child view lazily and keeps it, so later binds of a recycled row skip
	 * findViewById.
	 */
	private class ViewCache {
		private View baseView;
		private TextView tvBillDtlName;
		private TextView tvCreateTime;
		private TextView tvBillMoney;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTvBillDtlName() {
			if (tvBillDtlName == null) {
				tvBillDtlName = (TextView) baseView.findViewById(R.id.tv_bill_dtl_name);
			}
			return tvBillDtlName;
		}

		public TextView getTvCreateTime() {
			if (tvCreateTime == null) {
				tvCreateTime = (TextView) baseView.findViewById(R.id.tv_create_time);
			}
			return tvCreateTime;
		}
		
		public TextView getTvBillMoney() {
			if (tvBillMoney == null) {
				tvBillMoney = (TextView) baseView.findViewById(R.id.tv_bill_money);
			}
			return tvBillMoney;
		}
	}
}
