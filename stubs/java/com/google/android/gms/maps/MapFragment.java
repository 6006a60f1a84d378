// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Placed by a layout's fragment tag; its view is a plain light area holding the open info window. */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout v = new FrameLayout(inflater.getContext());
		v.setBackgroundColor(0xFFE8E4D8);
		map.setView(v);
		return v;
	}

	public GoogleMap getMap() {
		return map;
	}
}
