/*
 * Reuses the platform's one-line row, a TextView, and puts the drawable of the same index at its
 * start with 32 px of gap.
 */
package com.cyvonex.wallpapers.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The drawer rows: icon and label of each index.
 */
public class NavigationAdapter extends ArrayAdapter<String> {

	private final int[] drawables;

	public NavigationAdapter(Context context, int[] drawables, String[] buttons) {
		super(context, android.R.layout.simple_list_item_1, buttons);
		this.drawables = drawables;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		// drawables must have at least as many entries as buttons, or a later row throws
		// ArrayIndexOutOfBoundsException.
		row.setCompoundDrawablesWithIntrinsicBounds(drawables[position], 0, 0, 0);
		row.setCompoundDrawablePadding(32);
		return row;
	}
}
