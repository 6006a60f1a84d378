// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps.model;

/** A marker placed by GoogleMap.addMarker; the map that owns it handles its info window. */
public abstract class Marker {
	private final String id;
	private final LatLng position;
	private float alpha = 1f;
	private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

	protected Marker(String id, LatLng position) {
		this.id = id;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public abstract void showInfoWindow();

	public abstract void hideInfoWindow();

	public abstract boolean isInfoWindowShown();
}
