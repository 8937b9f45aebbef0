/*
 * Lists UserDelivery cards, one row per item, with the card name and a line that depends on the
 * card's status. A status of 0 shows an inactive label and the action button. A status of 1 shows
 * the used delivery count and the remaining count in the tip layout. Rows are recycled through a
 * ViewHolder tag and rebound on each call.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.UserDelivery;

import java.util.ArrayList;

public class ZhaipeiCardListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference. The count and every row's contents are read from it on each call.
	 */
	private ArrayList<UserDelivery> goodsList;
	private LayoutInflater mInflater;

	public ZhaipeiCardListAdapter(Context context,
			ArrayList<UserDelivery> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row brings its ViewHolder as its tag, so the five lookups run once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.zhaipei_card_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.tv01 = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv02 = (TextView) convertView.findViewById(R.id.tv_tip);
			holder.tv03 = (TextView) convertView.findViewById(R.id.tv_numb);
			holder.btn_action = (Button) convertView.findViewById(R.id.btn_action);
			holder.ll_tip = (LinearLayout) convertView.findViewById(R.id.ll_tip);

			convertView.setTag(holder);
		}
		holder.tv01.setText("" + goodsList.get(position).getGoods_name());

		// Status 0 hides the tip and shows the button, and status 1 does the reverse. Any other
		// status runs neither branch, so a recycled row keeps its previous texts and visibility.
		if (goodsList.get(position).getStatus() == 0) {
			holder.tv02.setText("未激活");
			holder.ll_tip.setVisibility(View.GONE);
			holder.btn_action.setVisibility(View.VISIBLE);
		} else if (1 == goodsList.get(position).getStatus()) {
			// For example, a use_number of 3 and a remains_number of 5 show "已配送次数：3次" here and
			// "5次" in tv03.
			holder.tv02.setText("已配送次数："+ goodsList.get(position).getUse_number()+"次");
			holder.ll_tip.setVisibility(View.VISIBLE);
			holder.btn_action.setVisibility(View.GONE);
			holder.tv03.setText(goodsList.get(position).getRemains_number()+"次");
		}

		holder.btn_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

	public class ViewHolder {
		Button btn_action;
		TextView tv01;
		TextView tv02;
		TextView tv03;
		LinearLayout ll_tip;
		LinearLayout ll_layout;
	}
}
