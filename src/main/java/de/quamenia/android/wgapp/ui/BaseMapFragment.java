/*
 * Shows a list of items as markers on a Google map and keeps the map selection in step with a list
 * position. drawResults rebuilds two lookups (marker to item, and marker to list index in both
 * directions), grows the lat/lon bounding box, and reselects the marker whose guid matches
 * selectedItemGuid. itemSelectedFromList uses the inverse index to find a marker, and
 * showSelectedMarker resets all markers, highlights one and fades out exact duplicates at its
 * spot. The inner info-window adapter fills the popup from the marker's item and loads a thumbnail
 * once, caching it in latestBitmap and reopening the window. gmap is dereferenced without a check,
 * so it must be assigned before drawing or selecting.
 */
package de.quamenia.android.wgapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.OpenContactViewEvent;
import de.quamenia.android.wgapp.events.ShowSorryCroutonEvent;
import de.quamenia.android.wgapp.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseMapFragment extends BaseFragment {
	GoogleMap gmap;
	/**
	 * Thumbnail cached for the info window of lastClickedMarker; itemSelectedFromList clears it
	 * when a different marker gets selected.
	 */
	Bitmap latestBitmap;
	View v;

	/**
	 * Holds only markers whose items passed the visibility, exactness and hidden filters, so its
	 * size is the count of shown locations.
	 */
	HashMap<Marker, Item> marker2item = new HashMap<Marker, Item>();
	/**
	 * Bidirectional map between marker and the item's index in the list given to drawResults;
	 * indices of filtered-out items have no entry, so an inverse lookup for them returns null.
	 */
	BiMap<Marker, Integer> marker2position = HashBiMap.create();
	Marker lastClickedMarker;
	/**
	 * Guid of the selected item, empty for none; saved under selItemGuid and used by drawResults
	 * to reselect the marker after a redraw.
	 */
	String selectedItemGuid = "";
	/**
	 * True until the first non-empty drawResults, which is the only call that shows the count
	 * toast.
	 */
	boolean fresh = true;

	/**
	 * Zero doubles as "no bounds yet": drawResults sets minLat to 0, then seeds all four values
	 * from the first marker.
	 */
	double minLat = 0, maxLat = 0, minLon = 0, maxLon = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		if (savedInstanceState != null) {
			selectedItemGuid = savedInstanceState.getString("selItemGuid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is reused across calls; if it is still attached to an earlier parent it must be
		// detached first, because a view can have only one parent.
		if (v != null) {
			Log.d("FFF", "v != null");
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				Log.d("FFF", "parent removeview");
				parent.removeView(v);
			}
		}
		try {
			Log.d("FFF", "Inflate");
			v = inflater.inflate(R.layout.fragment_map, container, false);
		} catch (InflateException e) {
			// On InflateException v keeps its earlier value, possibly null, and that is what gets
			// returned.
			Log.d("FFF", "Exc " + e.toString());
		}
		layout = v;
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selItemGuid", selectedItemGuid);
	}

	public void onEventMainThread(OpenContactViewEvent e) {
		
	}
	
	protected void itemSelectedFromList(int listpos) {
		// For an index whose item was filtered out this gives null, which showSelectedMarker turns
		// into a ShowSorryCroutonEvent.
		Marker m = marker2position.inverse().get(listpos);
		if (m != lastClickedMarker) {
			// Dropping the cached thumbnail stops the info window from showing the previous item's
			// image.
			latestBitmap = null;
		}
		lastClickedMarker = m;
		showSelectedMarker(m);

		// With m null, HashMap.get returns null, so the guid falls back to empty.
		Item i = marker2item.get(m);
		if (i != null) {
			selectedItemGuid = i.getGuid();
		} else {
			selectedItemGuid = "";
		}

	}

	protected void drawResults(ArrayList<Item> items, boolean zoomToSpan) {
		/**
		 * Fuer die Karte zentrale Aufgabe: Auslesen und Darstellen der
		 * Geoinformationen
		 */
		if (!items.isEmpty()) {
			// Reached only for a non-empty list; an empty list leaves the previous markers and
			// lookups in place.
			gmap.clear();
			marker2item.clear();
			marker2position.clear();
			// The bounds start anew from the first marker drawn.
			minLat = 0;

			Iterator<Item> it = items.iterator();
			// count advances for every item, shown or not, so positions refer to the full list;
			// e.g. if item 0 is hidden, the first marker gets position 1.
			int count = -1;
			while (it.hasNext()) {
				count++;
				Item item = it.next();
				// Nur Items, die einen passgenauen Geotag haben, werden
				// angezeigt
				// Und die noch nicht "ausgeblendet" worden sind
				if (item.getGeoData().getIsVisible() && item.getGeoData().getIsExact() && !HiddenItems.contains(item.getGuid())) {
					LatLng latLon = new LatLng(item.getGeoData().getLatitude(), item.getGeoData().getLongitude());
					// Randwerte ermitteln um die Map alle Marker "spannen" zu
					// lassen
					if (minLat == 0) {
						maxLat = latLon.latitude;
						minLat = latLon.latitude;
						maxLon = latLon.longitude;
						minLon = latLon.longitude;
					}
					maxLat = Math.max(latLon.latitude, maxLat);
					minLat = Math.min(latLon.latitude, minLat);
					maxLon = Math.max(latLon.longitude, maxLon);
					minLon = Math.min(latLon.longitude, minLon);

					Marker marker = gmap.addMarker(new MarkerOptions().position(latLon));
					// 0.7 alpha is the unselected look, the same value showSelectedMarker resets
					// to.
					marker.setAlpha(0.7f);
					marker2item.put(marker, item);
					marker2position.put(marker, count);
					// Reselects the marker of the previously selected item, e.g. after the
					// fragment is recreated.
					if (item.getGuid().equals(selectedItemGuid)) {
						lastClickedMarker = marker;
						showSelectedMarker(marker);
					}
				}
			}

			if (zoomToSpan) {
				zoomToSpanMarkers();
			}

			if (fresh) {
				// Das hier wird nur beim ersten Befuellen der Map ausgefuehrt.
				final String standorteText = "Von " + items.size() + " WGs sind " + marker2item.size()
						+ " Standorte freigegeben";
				Toast.makeText(getActivity(), standorteText, Toast.LENGTH_SHORT).show();
			}
			fresh = false;
		}
	}

	/**
	 * Blendet alle anderen Marker aus, die auf der exakt gleichen
	 * Geoposition wie der uebergebene Marker liegen.
	 */
	protected void hideMarkersAtExactSamePosition(Marker m) {

		// m must be a key of marker2item, since the item's geo data is read without a null check.
		Item i = marker2item.get(m);
		ArrayList<Marker> toHide = new ArrayList<Marker>();
		double ilat = i.getGeoData().getLatitude();
		double ilon = i.getGeoData().getLongitude();
		for (Map.Entry<Marker, Item> e : marker2item.entrySet()) {
			Item j = e.getValue();

			// Comparing by guid keeps the selected item's own marker visible; Double.compare
			// counts values equal only if identical, e.g. 0.0 and -0.0 differ.
			if (!i.getGuid().equals(j.getGuid())) {
				double jlat = j.getGeoData().getLatitude();
				double jlon = j.getGeoData().getLongitude();
				if (Double.compare(ilat, jlat) == 0 && Double.compare(ilon, jlon) == 0) {
					toHide.add(e.getKey());
				}
			}

		}
		Iterator<Marker> it = toHide.iterator();
		while (it.hasNext()) {
			// Alpha 0 makes the marker invisible while it stays on the map; the next
			// showSelectedMarker reset restores it to 0.7.
			it.next().setAlpha(0);
		}
	}

	protected void showSelectedMarker(Marker m) {
		/**
		 * Einen Marker "sichtbar" machen und auf den Bildschirm zentrieren
		 */
		Iterator<Marker> it = marker2position.keySet().iterator();
		// Alle Marker zuruecksetzen
		while (it.hasNext()) {
			// Resets every drawn marker to the default icon, 0.7 alpha and a closed info window
			// before one is highlighted.
			Marker om = it.next();
			om.setIcon(BitmapDescriptorFactory.defaultMarker());
			om.setAlpha(0.7f);
			om.hideInfoWindow();
		}
		if (m == null) {
			// A null marker means the list item has no shown location, so a notice is requested
			// instead.
			EventBus.getDefault().post(new ShowSorryCroutonEvent());
		} else {
			// 73 is the hue in degrees passed to defaultMarker, giving the selected marker its own
			// colour.
			m.setIcon(BitmapDescriptorFactory.defaultMarker(73f));
			m.setAlpha(1);
			hideMarkersAtExactSamePosition(m);
			gmap.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
			m.showInfoWindow();
		}
	}

	protected void zoomToSpanMarkers() {
		/*
		 * Den Kartenausschnitt so anpassen, dass die gefundenen Items angezeigt werden
		 */
		MapFragment f = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map));
		// Posting to the map view's queue delays the camera move, since newLatLngBounds needs a
		// map that has been laid out.
		f.getView().post(new Runnable() {
			public void run() {
				// The fields are read when the runnable runs, so it uses the bounds of the latest
				// drawResults.
				LatLngBounds latLonBound = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat,
						maxLon));
				gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLonBound, 0));
				// Und noch eine Stufe zurueckzoomen.
				final CameraPosition cameraPosition = new CameraPosition.Builder().target(gmap.getCameraPosition().target)
						.zoom(gmap.getCameraPosition().zoom - 1f).build();
				// Moves out one zoom level from the fitted view, e.g. 12 becomes 11, leaving room
				// around the outermost markers.
				gmap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		});
	}

	/**
	 * Returning null from getInfoWindow keeps the default frame, so only the inner contents come
	 * from getInfoContents.
	 */
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Inflated once when the adapter is created and reused for every marker, so getActivity
		 * must be non-null at that point.
		 */
		private final View infoView = getActivity().getLayoutInflater().inflate(R.layout.infowindow_map, null);

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(final Marker marker) {
			infoView.findViewById(R.id.showExposeText).setVisibility(View.VISIBLE);
			final Item i = marker2item.get(marker);
			TextView tv1 = ((TextView) infoView.findViewById(R.id.textView1));
			TextView tv2 = ((TextView) infoView.findViewById(R.id.textView2));
			ImageView iv = ((ImageView) infoView.findViewById(R.id.imageView1));
			tv1.setText(i.getTitle());
			tv2.setVisibility(View.GONE);
			// Cleared first because the reused view may still show an earlier item's image.
			iv.setImageDrawable(null);
			final String myurl = i.getThumbnailUrl().trim();
			if (myurl.trim().equals("")) {
				// Kein Bild gesetzt
				Log.d("PIC", "Url empty");
				iv.setImageDrawable(getResources().getDrawable(R.drawable.no_image_small));
			} else {
				// The map draws the returned view as a static image, so a later image appears only
				// after showInfoWindow runs again and this branch reuses the cached bitmap.
				if (latestBitmap != null) {
					Log.d("PIC", "Set bitmap from latestBit");
					iv.setImageBitmap(latestBitmap);
				} else {
					Log.d("PIC", "loading image for " + i.getTitle());
					// The load starts 100 ms later, on a handler bound to the calling thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ImageLoader.getInstance().loadImage(myurl, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									Log.d("PIC", "Loading start");
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									Log.d("PIC", "Loading failed " + failReason);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									Log.d("PIC", "Loading complete " + imageUri);
									if (lastClickedMarker == null) {
										Log.d("PIC", "LCM null");
									} else {
										Log.d("PIC",
												"marker.getId().equals(lastClickedMarker.getId(): "
														+ marker.getId().equals(lastClickedMarker.getId()));
										Log.d("PIC", "are markers equal? " + (marker == lastClickedMarker));
										Log.d("PIC",
												"lastClickedMarker.isInfoWindowShown(): "
														+ lastClickedMarker.isInfoWindowShown()
														+ " marker.isInfoWindowShown " + marker.isInfoWindowShown());
										// Caches and redraws only if this marker is still the
										// selected one with its window open; otherwise the bitmap
										// is dropped.
										if (marker.getId().equals(lastClickedMarker.getId())
												&& lastClickedMarker.isInfoWindowShown()) {
											latestBitmap = loadedImage;
											marker.showInfoWindow();
										}
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
						}
					}, 100);
				}
			}
			return infoView;
		}
	}

}
