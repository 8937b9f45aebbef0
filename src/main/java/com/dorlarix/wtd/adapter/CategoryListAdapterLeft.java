/*
 * Shows the top categories as rows and highlights the one whose position the caller sets through
 * setSelectItem.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.CatFather;
import com.dorlarix.wtd.R;

import java.util.ArrayList;

/** The category tab's left column: one row per top category, the chosen one marked. */
public class CategoryListAdapterLeft extends ArrayAdapter<CatFather> {
	/**
	 * Position of the highlighted row. It starts at 0, so the first row is marked until it is set;
	 * a value outside the list marks no row.
	 */
	private int selectItem;

	public CategoryListAdapterLeft(Context context, ArrayList<CatFather> list) {
		super(context, R.layout.category_item, list);
	}

	/**
	 * This only stores the index, so rows already on screen change only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getItem(position).getCat_name());
		boolean selected = position == selectItem;
		// Background and text colour are set for every row, selected or not, so a recycled row
		// never keeps an old highlight.
		convertView.setBackgroundColor(getContext().getResources().getColor(selected ? R.color.white : R.color.main_bg));
		name.setTextColor(getContext().getResources().getColor(selected ? R.color.top_main_color : R.color.black));
		return convertView;
	}
}
