/*
 * Turns history items into list rows by inflating the row layout and filling its number and date
 * text views from the item's fields. The layout id given to the constructor is not used for rows,
 * because getView builds each row itself and inflates a fresh one on every call.
 */
package com.peldevex.CallingNumberSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NumberListItemAdapter extends ArrayAdapter<NumberListItem> {

	private LayoutInflater mInflater;
	
	public NumberListItemAdapter(Context context, int rid,
			List<NumberListItem> list) {
		super(context, rid, list);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		NumberListItem item = getItem(pos);
		View view = mInflater.inflate(R.layout.num_list_item, null);
		
		TextView num_tv = (TextView)view.findViewById(R.id.nl_num);
		num_tv.setText(item.num);
		TextView date_tv = (TextView)view.findViewById(R.id.nl_date);
		date_tv.setText(item.date);

		return view;
	}
	
}
