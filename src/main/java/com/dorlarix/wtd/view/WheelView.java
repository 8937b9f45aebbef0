package com.dorlarix.wtd.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/** A wheel of texts (the delivery-time and shipping popups): set the items, read the one chosen. */
public class WheelView extends kankan.wheel.widget.WheelView {
	private ArrayList<String> items = new ArrayList<String>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the items with the one equal to selected (else the first) chosen. */
	public void setItems(ArrayList<String> items, String selected) {
		this.items = items;
		setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items.toArray(new String[0])));
		setCurrentItem(Math.max(0, items.indexOf(selected)));
	}

	public String getSeletedItem() {
		return items.get(getCurrentItem());
	}

	public int getSeletedIndex() {
		return getCurrentItem();
	}
}
