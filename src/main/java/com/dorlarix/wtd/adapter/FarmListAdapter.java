/*
 * Lists Shop entries by their rela_shop_name, one row each, reusing a recycled row when one is
 * given.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.Shop;

import java.util.ArrayList;

/** The partner farms: one row with the farm's name each. */
public class FarmListAdapter extends ArrayAdapter<Shop> {

	public FarmListAdapter(Context context, ArrayList<Shop> list) {
		// The layout handed to ArrayAdapter is the same one getView inflates. Because getView is
		// overridden, ArrayAdapter's own view creation is not used.
		super(context, R.layout.farm_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.farm_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getRela_shop_name());
		return convertView;
	}
}
