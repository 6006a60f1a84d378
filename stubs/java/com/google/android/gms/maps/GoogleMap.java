// Stand-in for Google Play services maps (the real library is not available from the package
// registry): markers, listeners and camera are kept in memory; no map tiles are drawn.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a MapFragment. An open info window is shown in the fragment's view (framed when the
 * adapter gives only contents); a tap on it goes to the OnInfoWindowClickListener. Taps on markers
 * and on the map itself are fired through the listener getters.
 */
public class GoogleMap {

	public interface OnMarkerClickListener {
		/** true when the click was handled; false lets the map centre on the marker and open its info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null for the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private FrameLayout view;
	private FrameLayout infoWindow;

	GoogleMap() {
	}

	/** The map's view, set by MapFragment once it exists. */
	void setView(FrameLayout view) {
		this.view = view;
		infoWindow = null;
		if (infoWindowMarker != null) {
			showInfoWindow(infoWindowMarker);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new MapMarker("m" + nextMarkerId++, options.getPosition());
		markers.add(m);
		return m;
	}

	/** Removes all markers and closes the info window. */
	public void clear() {
		hideInfoWindow();
		markers.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		float density = view == null ? 1 : view.getResources().getDisplayMetrics().density;
		float w = view == null ? 0 : view.getWidth() / density;
		float h = view == null ? 0 : view.getHeight() / density;
		camera = update.apply(camera, w, h);
	}

	/** Ends where moveCamera would; the stand-in has nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The markers added since the last clear(), in order. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	/** Asks the adapter for the window each time, as the library renders it anew on every call. */
	private void showInfoWindow(Marker m) {
		View content = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(m);
		boolean framed = content == null;
		if (framed && infoWindowAdapter != null) {
			content = infoWindowAdapter.getInfoContents(m);
		}
		if (content == null) {
			// Markers without title and adapter have no window.
			hideInfoWindow();
			return;
		}
		infoWindowMarker = m;
		if (view == null) {
			return;
		}
		if (infoWindow == null) {
			infoWindow = new FrameLayout(view.getContext());
			infoWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null && infoWindowMarker != null) {
						onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
					}
				}
			});
		}
		int pad = framed ? (int) (8 * view.getResources().getDisplayMetrics().density) : 0;
		infoWindow.setPadding(pad, pad, pad, pad);
		infoWindow.setBackgroundColor(framed ? Color.WHITE : Color.TRANSPARENT);
		infoWindow.removeAllViews();
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		infoWindow.addView(content);
		if (infoWindow.getParent() == null) {
			view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	private void hideInfoWindow() {
		infoWindowMarker = null;
		if (infoWindow != null) {
			infoWindow.removeAllViews();
			if (infoWindow.getParent() != null) {
				((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
			}
		}
	}

	private class MapMarker extends Marker {
		MapMarker(String id, LatLng position) {
			super(id, position);
		}

		@Override
		public void showInfoWindow() {
			GoogleMap.this.showInfoWindow(this);
		}

		@Override
		public void hideInfoWindow() {
			if (infoWindowMarker == this) {
				GoogleMap.this.hideInfoWindow();
			}
		}

		@Override
		public boolean isInfoWindowShown() {
			return infoWindowMarker == this;
		}
	}
}
