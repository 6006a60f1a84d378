/*
 * Draws the current result items as map markers and links the map to the two-pane screen through
 * EventBus. New results and hidden-item changes redraw the markers, a list selection is mirrored
 * on the map, and marker taps post TwopaneMarkerSelectedEvent, which TwoPaneResultFragment turns
 * into an item change. Setup runs once the view exists and stops early when Play Services are
 * unavailable, leaving no listeners attached.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.HiddenItemsChangedEvent;
import de.quamenia.android.wgapp.events.ItemSelectedEvent;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.events.TwoPaneSwitchToExposeEvent;
import de.quamenia.android.wgapp.events.TwopaneMarkerSelectedEvent;

public class TwoPaneResultMapFragment extends BaseMapFragment {

	public void onEventMainThread(ResultArrivedEvent e) {
		unshowLoading();
		drawResults(Store.currentResult.getItems(), true);
	}

	public void onEventMainThread(HiddenItemsChangedEvent e) {
		drawResults(Store.currentResult.getItems(), false);
	}

	public void onEventMainThread(ItemSelectedEvent e) {
		itemSelectedFromList(e.getPosition());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setup();
	}

	private void setup() {
		if (!checkPlayServices()) {
			Log.d("PLA", "No play");
			return;
		}
		// The map is a framework MapFragment, so it is looked up by R.id.map through the
		// activity's framework FragmentManager.
		gmap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();
		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				if (lastClickedMarker != m) latestBitmap = null;
				showSelectedMarker(m);
				lastClickedMarker = m;
				// Each tapped marker must have an entry in marker2item, or getGuid is called on
				// null and throws.
				selectedItemGuid = marker2item.get(m).getGuid();

				EventBus.getDefault().post(new TwopaneMarkerSelectedEvent(marker2position.get(m), marker2item.get(m)));

				// Returning false keeps the map's default handling, which centers the marker and
				// opens its info window.
				return false;
			}
		});
		gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				EventBus.getDefault().post(new TwoPaneSwitchToExposeEvent());
			}
		});
		gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				selectedItemGuid = "";
			}
		});

		gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
		Log.d("FRE", "Fresh? " + fresh);
		drawResults(Store.currentResult.getItems(), true);
		// Only a fresh setup moves the camera to the initial position, so later setups leave the
		// camera where it is.
		if (fresh) gmap.animateCamera(CameraUpdateFactory.newCameraPosition(Values.INITIAL_CAMERA_DE));

	}

}
