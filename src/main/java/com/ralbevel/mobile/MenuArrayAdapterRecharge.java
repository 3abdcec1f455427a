/*
 * Turns parallel arrays of operator names and drawable ids into centered text cells, each with its
 * icon drawn above the text.
 */
package com.ralbevel.mobile;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** A grid cell for each operator: its logo above its name. */
public class MenuArrayAdapterRecharge extends ArrayAdapter<String> {

	/**
	 * Indexed by the same position as the names, so it must be at least as long, or getView
	 * throws.
	 */
	private final Integer[] images;

	public MenuArrayAdapterRecharge(Context context, String[] names, Integer[] images) {
		super(context, android.R.layout.simple_list_item_1, names);
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) super.getView(position, convertView, parent);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(12);
		// The second slot is the top drawable, which places the logo above the name.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);
		return cell;
	}
}
