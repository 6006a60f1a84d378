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
import java.util.List;

/**
 * The map of a MapFragment. An open info window is shown in the fragment's view (framed when the
 * adapter gives only contents); a tap on it goes to the OnInfoWindowClickListener. Taps on markers
 * are fired through getOnMarkerClickListener.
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
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private FrameLayout view;
	private FrameLayout infoWindow;

	GoogleMap() {
	}

	/** The map's view, set by MapFragment when it makes it. */
	void setView(FrameLayout view) {
		this.view = view;
		infoWindow = new FrameLayout(view.getContext());
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
			}
		});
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
		float density = view.getResources().getDisplayMetrics().density;
		camera = update.apply(camera, view.getWidth() / density, view.getHeight() / density);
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
		return markers;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	/** Asks the adapter for the window each time, as the library renders it anew on every call. */
	private void showInfoWindow(Marker m) {
		View content = infoWindowAdapter.getInfoWindow(m);
		boolean framed = content == null;
		if (framed) {
			content = infoWindowAdapter.getInfoContents(m);
		}
		infoWindowMarker = m;
		int pad = framed ? (int) (8 * view.getResources().getDisplayMetrics().density) : 0;
		infoWindow.setPadding(pad, pad, pad, pad);
		infoWindow.setBackgroundColor(framed ? Color.WHITE : Color.TRANSPARENT);
		infoWindow.removeAllViews();
		infoWindow.addView(content);
		if (infoWindow.getParent() == null) {
			view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	private void hideInfoWindow() {
		infoWindowMarker = null;
		view.removeView(infoWindow);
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
