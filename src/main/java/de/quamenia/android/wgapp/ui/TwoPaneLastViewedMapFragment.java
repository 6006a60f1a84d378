/*
 * Map page of the last-viewed two-pane view. setup binds listeners to the activity's map and draws
 * the LastViewedItems list; LastViewedItemsChangedEvent redraws it. ItemLastViewedSelectedEvent
 * highlights the list position. Marker taps post TwopaneLastViewedMarkerSelectedEvent, which
 * TwoPaneLastViewedFragment uses to set its current item. Info window taps post
 * TwoPaneSwitchToExposeEvent.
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
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.ItemLastViewedSelectedEvent;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;
import de.quamenia.android.wgapp.events.TwoPaneSwitchToExposeEvent;
import de.quamenia.android.wgapp.events.TwopaneLastViewedMarkerSelectedEvent;

public class TwoPaneLastViewedMapFragment extends BaseMapFragment {
	
	
	/**
	 * Only the list position is used; TwoPaneLastViewedFragment reads the item from the same
	 * event.
	 */
	public void onEventMainThread(ItemLastViewedSelectedEvent e) {	
		itemSelectedFromList(e.getPosition());
	}
	
	//update items
	public void onEventMainThread(LastViewedItemsChangedEvent e) {	
		// Redraw passes false; the initial draw in setup passes true.
		drawResults(LastViewedItems.getLastViewedCopy(), false);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setup();
	}
	
	/**
	 * Fetches the map from the activity's framework FragmentManager by R.id.map. Each setter below
	 * replaces any listener set on that map before, so the last fragment to run setup owns the
	 * callbacks.
	 */
	private void setup() {
			
		//attach to map
		gmap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();

		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {

				// A tap on a different marker clears latestBitmap so the previous marker's bitmap
				// is not reused.
				if(lastClickedMarker != m)
					latestBitmap = null;
				
				showSelectedMarker(m);
				
				// Set after showSelectedMarker, which therefore still sees the previously tapped
				// marker here.
				lastClickedMarker = m;
				
				// Requires the tapped marker to be present in marker2item and marker2position.
				selectedItemGuid = marker2item.get(m).getGuid();
				
				//telling the two pane list that different item has been chosen
				EventBus.getDefault().post(new TwopaneLastViewedMarkerSelectedEvent(marker2position.get(m), marker2item.get(m)));
				// false lets the map do its default: centre on the marker and open the info window
				// built by MyInfoWindowAdapter.
				return false;
				}
		});
				
		//info window click switches to expose
		gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {	
			@Override
			public void onInfoWindowClick(Marker marker) {
				EventBus.getDefault().post(new TwoPaneSwitchToExposeEvent());
				}
			
		});	
		
		//clear selection if we click on other map part
		gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Resets only selectedItemGuid; the marker references are kept.
				selectedItemGuid = "";
			}
		});
		
		gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
		
		drawResults(LastViewedItems.getLastViewedCopy(), true);
		
		// The inherited fresh flag decides whether the camera animates to Values.INITIAL_CAMERA_DE
		// after drawing.
		if(fresh)
			gmap.animateCamera(CameraUpdateFactory.newCameraPosition(Values.INITIAL_CAMERA_DE));
	}
	
}
