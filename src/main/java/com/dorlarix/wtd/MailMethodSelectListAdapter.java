package com.dorlarix.wtd;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The shipping methods of an order, a text row each (ConfirmOrdersActivity keeps a field of it). */
public class MailMethodSelectListAdapter extends ArrayAdapter<String> {

	public MailMethodSelectListAdapter(Context context, ArrayList<String> mailList) {
		super(context, android.R.layout.simple_list_item_1, mailList);
	}
}
