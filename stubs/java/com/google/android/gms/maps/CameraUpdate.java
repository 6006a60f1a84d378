// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera. */
public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The camera after this update on a map of the given size in dp showing current. */
	abstract CameraPosition apply(CameraPosition current, float widthDp, float heightDp);
}
