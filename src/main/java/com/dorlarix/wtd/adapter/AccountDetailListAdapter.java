/*
 * Binds each ChangeLog to a row showing its description, time and signed amount. A layout is
 * inflated only when no recycled row is passed in.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.ChangeLog;
import com.dorlarix.wtd.util.Util;

import java.util.ArrayList;

/**
 * 账户明细列表：每行一笔钱包变动，充值为正（红），支出为负（灰）。
 */
public class AccountDetailListAdapter extends ArrayAdapter<ChangeLog> {

	public AccountDetailListAdapter(Context context, ArrayList<ChangeLog> list) {
		// Resource 0 is passed because getView inflates its own layout, so ArrayAdapter never
		// builds a view from it.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_detail_list_item, parent, false);
		}
		ChangeLog log = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(log.getChange_desc());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(log.getChange_time());
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		// Only strictly positive amounts get a plus sign and red. Zero and negative amounts take
		// the else branch with no sign added here, so 0 shows unsigned and grey.
		if (log.getChange_money() > 0) {
			tv_price.setText("+" + Util.formatMethod(log.getChange_money()));
			tv_price.setTextColor(Color.parseColor("#fe5e53"));
		} else {
			tv_price.setText(Util.formatMethod(log.getChange_money()));
			// Both branches set a colour because a recycled row still carries the colour of the
			// row it showed last.
			tv_price.setTextColor(Color.parseColor("#999999"));
		}
		return convertView;
	}
}
