package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for Google Play services' SupportMapFragment (old maps API). Usable from a layout's
// <fragment class="com.google.android.gms.maps.SupportMapFragment"/>; its view is a blank View and
// getMap() always returns its one GoogleMap.
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * Never null here, unlike Play services before its map view exists.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
