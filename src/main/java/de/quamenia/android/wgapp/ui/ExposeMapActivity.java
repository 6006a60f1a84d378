/*
 * Opens a map screen: the coordinates from the intent go to the ExposeMapFragment declared in the
 * layout, and the title and location text from the intent fill the action bar.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import de.quamenia.android.wgapp.R;

public class ExposeMapActivity extends BaseActivity {

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exposemap);
		setupDrawer();
		
		ExposeMapFragment ef = (ExposeMapFragment) getSupportFragmentManager().findFragmentById(R.id.exposeMapFragment);

		// A missing extra defaults to -1, so absent coordinates become the point (-1, -1).
		double lat = getIntent().getDoubleExtra("latitude", -1);
		double lon = getIntent().getDoubleExtra("longitude", -1);

		ef.setItemLocation(new LatLng(lat, lon));
		getActionBar().setTitle(getIntent().getStringExtra("title"));
		getActionBar().setSubtitle(getIntent().getStringExtra("location"));
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With no break or return, the home case falls through to the superclass after finish.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
