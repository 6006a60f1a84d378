/*
 * Shows the items of the current search result as markers on a Google map and remembers which item
 * the user has selected. onCreateView takes the map from the activity's MapFragment and sets
 * listeners. A marker click records the marker and its item's guid. An info-window click opens
 * ExposeActivity at the item's list position, and a map click clears the selection. drawResults
 * rebuilds the markers and both lookup maps from Store.currentResult and reopens the selected
 * item's info window; it runs when the view is created and after each successful
 * ResultArrivedEvent.
 */
package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Result;

public class ResultMapFragment extends BaseMapFragment {

	/**
	 * A failed result event leaves the current markers in place, while a successful one redraws
	 * from Store.currentResult and zooms to the markers.
	 */
	public void onEventMainThread(ResultArrivedEvent e) {
		if (!e.isFail()) {
			drawResults(Store.currentResult, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map, null);
		
		// Gets the map from the activity's MapFragment
		gmap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();
		
		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				// Clicking a different marker resets latestBitmap to null; clicking the same
				// marker again keeps it.
				if (lastClickedMarker != m){
					latestBitmap = null;
				}
				lastClickedMarker = m;
				selectedItemGuid = marker2item.get(m).getGuid();
				// Returning false keeps the map's default marker handling, which centers the
				// camera on the marker and opens its info window.
				return false;
			}
		});
		
		gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent = new Intent(getActivity(), ExposeActivity.class);
				intent.putExtra("mode", ExposeActivity.exposeMode.result);
				// marker2position holds the item's index in the full result list, so the expose
				// screen opens at that item.
				intent.putExtra("initPos", marker2position.get(marker));
				startActivity(intent);
			}
		});
		
		gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// An empty guid clears the selection that drawResults uses to reopen an info
				// window after a redraw.
				selectedItemGuid = "";
			}
		});
		
		gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
				
		return v;
	}
	
	
	
	
	
	/**
	 * count is the index in r.getItems() and also counts skipped items, so stored positions match
	 * the full list: if item 0 has no exact location and item 1 does, item 1's marker maps to
	 * position 1.
	 */
	private void drawResults(Result r, boolean zoomToSpan) {
		gmap.clear();
		marker2item.clear();
		marker2position.clear();
		// A minLat of 0 means no marker has been placed yet, so the first placed item seeds all
		// four bounds before the min/max updates.
		minLat = 0;
		int count = -1;
		for (Item item : r.getItems()) {
			count++;
			// Only items whose geo data is both visible and exact get a marker; the rest still
			// count toward the total shown in the toast.
			if (item.getGeoData().getIsVisible() && item.getGeoData().getIsExact()) {
				LatLng ll = new LatLng(item.getGeoData().getLatitude(), item.getGeoData().getLongitude());
				if (minLat == 0) {
					maxLat = ll.latitude;
					minLat = ll.latitude;
					maxLon = ll.longitude;
					minLon = ll.longitude;
				}
				maxLat = Math.max(ll.latitude, maxLat);
				minLat = Math.min(ll.latitude, minLat);
				maxLon = Math.max(ll.longitude, maxLon);
				minLon = Math.min(ll.longitude, minLon);
				
				Marker m = gmap.addMarker(new MarkerOptions().position(ll));
				Log.d("RZZ", "item: " + ll.toString());
				marker2item.put(m, item);
				marker2position.put(m, count);
				// With zoomToSpan set, the camera is fitted to the bounds gathered so far after
				// each added marker.
				if (zoomToSpan) {
					zoomToSpanMarkers();
				}
				
				// The item selected before the redraw gets its marker back as lastClickedMarker,
				// and its info window opens again.
				if (selectedItemGuid.equals(item.getGuid())){
					lastClickedMarker = m;
					selectedItemGuid = item.getGuid();
					m.showInfoWindow();
				}
			}
		}
		// The toast appears only on the first draw: 20 items with 12 exact visible locations give
		// "Von 20 WGs sind 12 Standorte freigegeben", and then fresh turns false.
		if (fresh) {
			String standorteText =  "Von " + r.getItems().size() + " WGs sind " + marker2item.size() +" Standorte freigegeben";

			Toast.makeText(getActivity(), standorteText, Toast.LENGTH_SHORT).show();
		}
		fresh = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// fresh is passed as zoomToSpan, so only the first draw zooms the camera to the markers.
		drawResults(Store.currentResult, fresh);

	}

}
