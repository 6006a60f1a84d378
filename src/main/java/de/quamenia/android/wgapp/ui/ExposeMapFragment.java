package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.quamenia.android.wgapp.R;

/**
 * Map with a single marker at one item's location.
 */
public class ExposeMapFragment extends BaseFragment {

	GoogleMap gmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map, container, false);
		// The map comes from the platform MapFragment that fragment_map places in the activity.
		gmap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();
		return v;
	}

	/**
	 * Needs the view: call after the activity's setContentView.
	 */
	public void setItemLocation(LatLng location) {
		gmap.addMarker(new MarkerOptions().position(location));
		gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
	}

}
