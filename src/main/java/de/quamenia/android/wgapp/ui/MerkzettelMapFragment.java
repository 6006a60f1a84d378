/*
 * Shows the saved flats from FavItems as map markers and tracks which marker is selected. The
 * GoogleMap comes from the map fragment with id map in the activity's platform FragmentManager,
 * and its listeners are attached there. The fields used by the listeners (lastClickedMarker,
 * latestBitmap, selectedItemGuid, marker2item, marker2position, fresh) come from BaseMapFragment.
 * The fragment is retained, and only the first drawResults call receives fresh as true.
 */
package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.FavItems;

// -----------------------------------------------------------------------------


public class MerkzettelMapFragment extends BaseMapFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);	
	}

	// ---------------------------------------------------------------------------	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_map,null);
		gmap = ((MapFragment) this.getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();		
		
		gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {		
			 
	        @Override  
	        public boolean onMarkerClick(Marker m) { 	           
	        	// Clicking a different marker clears the cached bitmap; clicking the same marker
	        	// again keeps it.
	        	if (lastClickedMarker!=m)
	        		latestBitmap=null;	        	
	        	lastClickedMarker = m;
	        	selectedItemGuid = marker2item.get(m).getGuid();
	        	// Returning false lets the map run its default marker handling.
	        	return false;  
	        }
		});
		
		gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {			
			 
			@Override
			public void onInfoWindowClick(Marker marker) {	
				
				Intent i = new Intent(getActivity(), ExposeActivity.class);
				i.putExtra("mode", ExposeActivity.exposeMode.merkzettel);				
				// The marker's list position becomes initPos, so ExposeActivity starts at that
				// flat.
				i.putExtra("initPos", marker2position.get(marker));				
				startActivity(i);
				
			}
			});
		
	    gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
			@Override
			public void onMapClick(LatLng point) {
				// A click on empty map clears the selection by setting an empty guid.
				selectedItemGuid="";				
			}});
	    
	    gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
	    
		return v;
		
	}

	// ---------------------------------------------------------------------------
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// fresh is passed before being cleared, so later view rebuilds draw with false.
		drawResults(FavItems.getFavs(), fresh);
		fresh=false;
		
	}

	// ---------------------------------------------------------------------------

   
}
