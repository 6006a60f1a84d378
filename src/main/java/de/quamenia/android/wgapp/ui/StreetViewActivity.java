/*
 * Shows a Street View panorama at the location of the Item passed in the intent under "item".
 * onCreate reads the item, builds a LatLng from its geo data, and passes it on to the setup
 * method. The setup method takes the panorama from the layout's StreetViewPanoramaFragment and
 * sets the position only when there is no saved state, so a restored panorama keeps its own view.
 */
package de.quamenia.android.wgapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.model.Item;

public class StreetViewActivity extends Activity {
	Item item;
    private StreetViewPanorama mSvp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streetview);
        // The launching intent must carry a serialized Item with geo data under the key "item".
        item = (Item) getIntent().getSerializableExtra("item");
        LatLng ll = new LatLng(item.getGeoData().getLatitude(), item.getGeoData().getLongitude());
        setUpStreetViewPanoramaIfNeeded(savedInstanceState, ll);
    }
    
    private void setUpStreetViewPanoramaIfNeeded(Bundle savedInstanceState, LatLng ll) {
        // Only set the panorama position on startup (when no panoramas have been
        // loaded which is when the savedInstanceState is null).
        if (mSvp == null) {
            mSvp = ((StreetViewPanoramaFragment) getFragmentManager()
                    .findFragmentById(R.id.streetviewpanorama))
                    .getStreetViewPanorama();
            // The position is set only when the panorama exists and the activity starts without
            // saved state.
            if (mSvp != null && savedInstanceState == null) {
            	mSvp.setPosition(ll);
            }
        }
    }
}
