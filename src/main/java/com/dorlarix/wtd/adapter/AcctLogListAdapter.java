/*
 * Shows one row per billing cycle, with the cycle name and a nested list of that cycle's detail
 * entries. On every bind, getView builds a new BillLogDelListAdapter over the item's detail list
 * and sets it, with a click listener, on the row's MyListView. Tapping a detail entry opens order
 * details for action 0 or repayment details for action 1, and other actions do nothing. The
 * context must be an Activity, because it is cast both for inflation and for starting activities.
 */
package com.dorlarix.wtd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.OrderDetailActivity;
import com.dorlarix.wtd.R;
import com.dorlarix.wtd.RepaymentDtlActivity;
import com.dorlarix.wtd.entity.AcctLogItem;
import com.dorlarix.wtd.entity.BillLogDelItem;
import com.dorlarix.wtd.view.MyListView;

import java.util.ArrayList;

public class AcctLogListAdapter extends ArrayAdapter<AcctLogItem> {
	private ArrayList<AcctLogItem> acctLogList;

	public AcctLogListAdapter(Context context,
			ArrayList<AcctLogItem> acctLogList) {
		super(context, 0, acctLogList);
		this.acctLogList = acctLogList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;

		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater
					.inflate(R.layout.acct_log_list_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		AcctLogItem acctLogItem = acctLogList.get(position);
		// The cycle name goes into the view with id tv_create_time, the only text view looked up
		// for this row layout.
		TextView tvAcctname = viewCache.getTvCreateTime();
		tvAcctname.setText(acctLogItem.getBill_cycle_name());
		
			//订单交易订单详情List
			final ArrayList<BillLogDelItem> acctLogDtl_list = acctLogItem.getAcctLogDtl_list();
			// A new adapter is needed on each bind because a recycled row's MyListView still holds
			// the previous item's adapter and list.
			BillLogDelListAdapter acctLogDelListAdapter = new BillLogDelListAdapter(activity, acctLogDtl_list);
			MyListView lvAcctLogDelList = viewCache.getLvAcctLogDtlList();
			lvAcctLogDelList.setAdapter(acctLogDelListAdapter);
			// The listener captures this row's final detail list. The inner position shadows the
			// outer one and indexes that detail list, not the outer adapter's list.
			lvAcctLogDelList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					//进入订单详情
					BillLogDelItem billLogDelItem = acctLogDtl_list.get(position);
					if(billLogDelItem.getAction() == 0){
						Intent intent = new Intent(activity, OrderDetailActivity.class);
						intent.putExtra("order_id", billLogDelItem.getOrder_id());
						activity.startActivity(intent);
					}else if(billLogDelItem.getAction() == 1){
						//还款明细
						Intent intent = new Intent(activity, RepaymentDtlActivity.class);
						
						// Repayment details receive the fee as the amount, the goods name as the
						// method, and the creation time, with no order id.
						intent.putExtra("repay_money", billLogDelItem.getOrder_fee());
						intent.putExtra("repay_method", billLogDelItem.getGoods_name());
						intent.putExtra("create_time", billLogDelItem.getCreate_time());
						activity.startActivity(intent);
					}
					
				}
			});
			
			return rowView;
	}

	/**
	 * Keeps the row's two child views after their first lookup.
	 */
	private class ViewCache {
		private View baseView;
		private TextView tvCreateTime;
		private MyListView lvAcctLogDtlList;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTvCreateTime() {
			if (tvCreateTime == null) {
				tvCreateTime = (TextView) baseView.findViewById(R.id.tv_create_time);
			}
			return tvCreateTime;
		}
		
		public MyListView getLvAcctLogDtlList() {
			if (lvAcctLogDtlList == null) {
				lvAcctLogDtlList = (MyListView) baseView.findViewById(R.id.lv_acct_log_dtl_list);
			}
			return lvAcctLogDtlList;
		}

	}
}
