// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	/** The red pin. */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(0f);
	}

	/** hue in degrees, 0 to 360 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
