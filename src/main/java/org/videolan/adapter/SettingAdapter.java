/*
 * Shows a list of strings as stock single-text rows. A row handed back by the list is reused, and
 * a new one is inflated only when there is none; the item id is just the position.
 */
package org.videolan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the settings screens: one text row per entry; getItem returns the entry itself.
 */
public class SettingAdapter extends BaseAdapter {
	private ArrayList<String> mItems;
	private LayoutInflater mInflater;

	public SettingAdapter(ArrayList<String> items, Context context, Activity activity) {
		mItems = items;
		// The activity is preferred so rows inflate with its theme; the plain context is the
		// fallback when no activity is given.
		mInflater = LayoutInflater.from(activity != null ? activity : context);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(mItems.get(position));
		return row;
	}
}
