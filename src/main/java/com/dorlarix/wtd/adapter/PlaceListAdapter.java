package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The places of one region level, a text row each (AddOrModifyAddress keeps a field of it). */
public class PlaceListAdapter extends ArrayAdapter<String> {

	public PlaceListAdapter(Context context, ArrayList<String> places) {
		super(context, android.R.layout.simple_list_item_1, places);
	}
}
