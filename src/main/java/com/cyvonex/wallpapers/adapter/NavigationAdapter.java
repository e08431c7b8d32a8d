package com.cyvonex.wallpapers.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The drawer rows: icon and label of each index.
 */
public class NavigationAdapter extends BaseAdapter {

	private final Context context;
	private final int[] drawables;
	private final String[] buttons;

	public NavigationAdapter(Context context, int[] drawables, String[] buttons) {
		this.context = context;
		this.drawables = drawables;
		this.buttons = buttons;
	}

	@Override
	public int getCount() {
		return buttons.length;
	}

	@Override
	public Object getItem(int position) {
		return buttons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(32, 24, 32, 24);
			row.setCompoundDrawablePadding(32);
			row.setTextSize(18);
		}
		row.setText(buttons[position]);
		row.setCompoundDrawablesWithIntrinsicBounds(drawables[position], 0, 0, 0);
		return row;
	}
}
