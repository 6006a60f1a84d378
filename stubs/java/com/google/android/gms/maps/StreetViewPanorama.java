// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Keeps the position the panorama was asked to show; no imagery is loaded. */
public class StreetViewPanorama {
	private LatLng position;

	StreetViewPanorama() {
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** The position last set (the library reports it through getLocation()). */
	public LatLng getPosition() {
		return position;
	}
}
