/*
 * Binds ShippingInfo entries to rows, showing each entry's text and time in the order the given
 * list holds them.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.ShippingInfo;

import java.util.ArrayList;

/**
 * The shipping steps of an order, newest first: what happened and when.
 */
public class MailInfoListAdapter extends BaseAdapter {
	private ArrayList<ShippingInfo> list;
	private LayoutInflater mInflater;

	/**
	 * The inflater is created once here and reused for every row, instead of being looked up on
	 * each bind.
	 */
	public MailInfoListAdapter(Context context, ArrayList<ShippingInfo> list, ListView listView) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mail_info_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv01)).setText(list.get(position).getContext());
		((TextView) convertView.findViewById(R.id.tv02)).setText(list.get(position).getTime());
		return convertView;
	}
}
