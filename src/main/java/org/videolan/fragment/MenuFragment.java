/*
 * Fills the list from the menu string array once the host activity exists, and forwards each tap
 * to the host through SLMenuListOnItemClickListener. The listener is held only between onAttach
 * and onDetach, so a tap after detaching is dropped.
 */
package org.videolan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.videolan.R;
import org.videolan.util.Util;

/**
 * The side menu of MainActivity and SCJMainActivity: one row per screen, in the order the hosts'
 * selectItem switches on (R.array.menu_items). A row click hands its position and text to the host.
 */
public class MenuFragment extends ListFragment {
	private static final String TAG = "MenuFragment";

	/** Implemented by the host activity; title is the row text, which the host shows as its title. */
	public interface SLMenuListOnItemClickListener {
		void selectItem(int position, String title);
	}

	private SLMenuListOnItemClickListener mListener;

	public MenuFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement SLMenuListOnItemClickListener,
		// so every host activity must implement it.
		mListener = (SLMenuListOnItemClickListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] items = getResources().getStringArray(R.array.menu_items);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row text comes straight from the adapter's string array, so position and title
		// always name the same entry.
		String title = (String) l.getItemAtPosition(position);
		Util.log(TAG, "onListItemClick(), position=" + position + ", title=" + title);
		if (mListener != null) {
			mListener.selectItem(position, title);
		}
	}
}
