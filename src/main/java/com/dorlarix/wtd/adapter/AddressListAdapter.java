/*
 * Lists saved addresses, one row each with consignee, mobile and address text, and the default
 * address prefixed by a coloured label. getView uses the ViewHolder pattern: a new row is inflated
 * against the parent without attaching, and its child views are stored in the tag for reuse.
 * Tapping a row's edit icon sets the static Constant.IN_ADD_ADDRESS flag to 1 and opens
 * AddOrModifyAddress with every field of that address packed into the intent as strings. The list
 * passed in is held directly, so its size and order are exactly what the view shows.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarix.wtd.AddOrModifyAddress;
import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Address;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {

	private ArrayList<Address> goodsList;
	private LayoutInflater mInflater;
	private Context context;

	public AddressListAdapter(Context context, ArrayList<Address> goodsList) {
		super();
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
		// Positions double as ids, so an id changes whenever items are inserted or removed ahead
		// of it.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.address_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.iv_cb = (ImageView) convertView.findViewById(R.id.iv_cb);
			convertView.setTag(holder);
		}

		final int pos = position;

		// The edit background is set on every bind, recycled or not.
		holder.iv_tag.setBackgroundResource(R.drawable.bg_iv_edit_tag);

		// Only is_default equal to 1 gets the label. For address "X Road" the text is " 默认 X
		// Road", and the spans [0,4) cover the leading space, the two label characters and the
		// next space, drawn white on the red colour resource.
		if (goodsList.get(position).getIs_default() == 1) {
			String str = " 默认 " + goodsList.get(position).getAddr();
			SpannableString sp = new SpannableString(str);
			sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new BackgroundColorSpan(context.getResources().getColor(
							R.color.new_red_word_color)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_name.setText(goodsList.get(position).getConsignee() + "");
			holder.tv_phone.setText(goodsList.get(position).getMobile() + "");
			holder.tv_address.setText(sp);
		} else {
			holder.tv_name.setText(goodsList.get(position).getConsignee() + "");
			holder.tv_phone.setText(goodsList.get(position).getMobile() + "");
			holder.tv_address.setText("" + goodsList.get(position).getAddr());
		}

		// The check image is hidden on every row.
		holder.iv_cb.setVisibility(View.GONE);

		holder.iv_tag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static flag is set to 1 before the edit screen is started.
				Constant.IN_ADD_ADDRESS = 1;
				Intent i = new Intent();
				Bundle b = new Bundle();
				// Besides the row index, each value is appended to "" to become a String. Any null
				// object value therefore arrives as the text "null".
				b.putInt("pos", pos);
				b.putString("addr_id", goodsList.get(pos).getAddr_id() + "");
				b.putString("addr_name", goodsList.get(pos).getAddr_name() + "");
				b.putString("consignee", goodsList.get(pos).getConsignee() + "");
				b.putString("country", goodsList.get(pos).getCountry() + "");
				b.putString("province", goodsList.get(pos).getProvince() + "");
				b.putString("city", goodsList.get(pos).getCity() + "");
				b.putString("district", goodsList.get(pos).getDistrict() + "");
				b.putString("addr", goodsList.get(pos).getAddr() + "");
				b.putString("zipcode", goodsList.get(pos).getZipcode() + "");
				b.putString("mobile", goodsList.get(pos).getMobile() + "");
				b.putString("is_default", goodsList.get(pos).getIs_default()
						+ "");

				i.putExtras(b);
				// The screen is started from the adapter's context with no result requested, so
				// this adapter is not told about edits.
				i.setClass(context, AddOrModifyAddress.class);
				context.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views, which are filled once when the row is inflated.
	 */
	public class ViewHolder {
		ImageView iv_tag;
		ImageView iv_cb;
		TextView tv_address;
		TextView tv_name;
		TextView tv_phone;
	}
}
