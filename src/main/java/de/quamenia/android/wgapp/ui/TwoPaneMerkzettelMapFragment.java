/*
 * Map page of the Merkzettel two-pane view, fed by FavItems. setup binds listeners to the
 * activity's map and draws the favourites; FavsChangedEvent redraws them, and
 * MerkzettelItemSelectedEvent highlights the list position. Marker taps post
 * TwopaneMerkzettelMarkerSelectedEvent for TwoPaneMerkzettelFragment. Info window taps post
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
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.MerkzettelItemSelectedEvent;
import de.quamenia.android.wgapp.events.TwoPaneSwitchToExposeEvent;
import de.quamenia.android.wgapp.events.TwopaneMerkzettelMarkerSelectedEvent;

public class TwoPaneMerkzettelMapFragment extends BaseMapFragment {
	
	
	//update items
	public void onEventMainThread(FavsChangedEvent e) {	
		// Redraws with false, while the first draw in setup uses true.
		drawResults(FavItems.getFavsCopy(), false);
	}

	public void onEventMainThread(MerkzettelItemSelectedEvent e) {	
		// Only the position is used here; the outer fragment takes the item from the same event.
		itemSelectedFromList(e.getPosition());
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setup();
	}
	
	/**
	 * Protected, unlike the private setup of the other map pages. It takes the MapFragment under
	 * R.id.map from the activity's framework FragmentManager and replaces that map's listeners,
	 * since each setter keeps only one.
	 */
	protected void setup() {
		//attach to map
		gmap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();

		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				
				
				// Switching to another marker discards latestBitmap so the previous marker's
				// bitmap is not reused.
				if(lastClickedMarker != m)
					latestBitmap = null;
				
				showSelectedMarker(m);
				
				// Assigned after showSelectedMarker, which still sees the earlier marker here.
				lastClickedMarker = m;
				
				// Relies on the tapped marker having entries in marker2item and marker2position.
				selectedItemGuid = marker2item.get(m).getGuid();
				
				//telling the two pane list that different item has been chosen
				EventBus.getDefault().post(new TwopaneMerkzettelMarkerSelectedEvent(marker2position.get(m), marker2item.get(m)));
				// false keeps the map's default centring and info window display through
				// MyInfoWindowAdapter.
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
				// Only the guid is reset; lastClickedMarker and latestBitmap are kept.
				selectedItemGuid = "";
			}
		});
		
		gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
		
		drawResults(FavItems.getFavsCopy(), true);
		
		// fresh comes from BaseMapFragment; when set, the camera animates to
		// Values.INITIAL_CAMERA_DE once the markers are drawn.
		if(fresh)
			gmap.animateCamera(CameraUpdateFactory.newCameraPosition(Values.INITIAL_CAMERA_DE));
	}
	

	
}
