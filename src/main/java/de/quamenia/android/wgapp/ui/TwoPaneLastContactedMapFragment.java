/*
 * Map page of the last-contacted two-pane view. setup attaches click listeners and an info window
 * adapter to the activity's map and draws the ContactedItems list. ContactedItemsChangedEvent
 * redraws the list, and ItemLastContactedSelectedEvent highlights the chosen list position. Marker
 * taps post TwopaneLastContactedMarkerSelectedEvent so that TwoPaneLastContactedFragment updates
 * its current item. Info window taps post TwoPaneSwitchToExposeEvent, which makes that fragment
 * switch to the expose page. Marker lookups and selection state come from BaseMapFragment.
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
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.ItemLastContactedSelectedEvent;
import de.quamenia.android.wgapp.events.TwoPaneSwitchToExposeEvent;
import de.quamenia.android.wgapp.events.TwopaneLastContactedMarkerSelectedEvent;

public class TwoPaneLastContactedMapFragment extends BaseMapFragment {
	
	//update items
	public void onEventMainThread(ContactedItemsChangedEvent e) {	
		// The redraw passes false, where setup's first draw passes true.
		drawResults(ContactedItems.getContactedCopy(), false);
	}

	public void onEventMainThread(ItemLastContactedSelectedEvent e) {	
		// Only the list position is used here; the outer fragment takes the item itself from the
		// same event.
		itemSelectedFromList(e.getPosition());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are reattached on each view creation.
		setup();
		Log.d("ZTR","SelItem: "+selectedItemGuid);
	}
	
	/**
	 * Looks up the MapFragment under R.id.map in the activity's framework FragmentManager, not
	 * this fragment's child manager. It replaces that map's marker, info window and map click
	 * listeners, since each Google Maps setter keeps only one listener.
	 */
	private void setup() {
		
		//attach to map
		gmap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();

		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {

				// Tapping a different marker drops latestBitmap, so a bitmap kept for the previous
				// marker is not reused.
				if(lastClickedMarker != m)
					latestBitmap = null;
				
				showSelectedMarker(m);
				
				// Updated after showSelectedMarker, so that call still sees the previous marker in
				// lastClickedMarker.
				lastClickedMarker = m;
				
				// Assumes every tapped marker has entries in marker2item and marker2position.
				selectedItemGuid = marker2item.get(m).getGuid();
				
				//telling the two pane list that different item has been chosen
				EventBus.getDefault().post(new TwopaneLastContactedMarkerSelectedEvent(marker2position.get(m), marker2item.get(m)));
				// Returning false keeps the map's default handling: it centres on the marker and
				// opens its info window, rendered by MyInfoWindowAdapter.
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
				// Only the stored guid is reset; lastClickedMarker and latestBitmap stay as they
				// are.
				selectedItemGuid = "";
			}
		});
		
		gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
		
		drawResults(ContactedItems.getContactedCopy(), true);
		
		// fresh is inherited from BaseMapFragment. When it is set, the camera animates to
		// Values.INITIAL_CAMERA_DE after the markers are drawn.
		if(fresh)
			gmap.animateCamera(CameraUpdateFactory.newCameraPosition(Values.INITIAL_CAMERA_DE));
	}
	
}
