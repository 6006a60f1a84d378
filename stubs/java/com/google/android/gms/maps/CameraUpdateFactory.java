// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
	/** Width of the world in dp at zoom 0 (one tile). */
	private static final double TILE = 256;

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, float w, float h) {
				return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, float w, float h) {
				return new CameraPosition(target, zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, float w, float h) {
				return position;
			}
		};
	}

	/** Centres the bounds and takes the highest zoom (Mercator) at which they fit inside the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, float w, float h) {
				if (w <= 0 || h <= 0) {
					throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
				}
				double lonSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
				double ySpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
				double zoom = Math.min(log2((w - 2 * padding) / (TILE * lonSpan)), log2((h - 2 * padding) / (TILE * ySpan)));
				zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				return new CameraPosition(center, (float) zoom, 0, 0);
			}
		};
	}

	private static double mercator(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 * Math.log((1 + s) / (1 - s));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
