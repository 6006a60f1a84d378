/*
 * Suggests regions for an autocomplete text field by merging saved searched regions with results
 * from a remote autocomplete service. The Filter calls autocomplete() on a worker thread, and
 * publishResults then copies the map into autoCompRegions on the main thread. getCount, getItem,
 * getView and getRegion all read that map by position. Regions are keyed by name in insertion
 * order, so matching saved regions come first and each name appears once. The adapter registers
 * with EventBus at construction to keep localRegions current, and destroy() unregisters it.
 */
package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.MeineSuchenChangedEvent;
import de.quamenia.android.wgapp.model.Region;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter
extends ArrayAdapter<String> implements Filterable {
	/**
	 * Current suggestions shown by the list; only publishResults replaces its contents.
	 */
	private LinkedHashMap<String,Region> autoCompRegions;
	/**
	 * Saved regions, read at construction and again on each MeineSuchenChangedEvent.
	 */
	private LinkedHashMap<String,Region> localRegions = SavedSearches.getSearchedRegions();
	Drawable clock;
	Drawable search;

	public PlacesAutoCompleteAdapter(final Context context,
			final int textViewResourceId) {
		super(context, textViewResourceId);
		clock = context.getResources().getDrawable(R.drawable.ic_clock_light);
		search = context.getResources().getDrawable(R.drawable.ic_search_light);
		autoCompRegions = new LinkedHashMap<String,Region>();
		EventBus.getDefault().register(this);

	}

	public void onEventMainThread(final MeineSuchenChangedEvent e) {
		localRegions = SavedSearches.getSearchedRegions();
		notifyDataSetChanged();
	}

	public void destroy() {
		EventBus.getDefault().unregister(this);

	}

	@Override
	public int getCount() {
		return autoCompRegions.size();
	}

	@Override
	public String getItem(final int index) {
		// Returns the name key at the index, or "" past the end; the clone is shallow, so
		// iteration runs over a snapshot of the keys.
		return index >= autoCompRegions.size() ? ""
				: Iterables.get(((LinkedHashMap<String,Region>)autoCompRegions.clone()).keySet(),index);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			final LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.item_autocomplete, null);
		}
		// Positions past the map leave the view as inflated or recycled, without new text.
		if (position < autoCompRegions.size()) {
			//      For the autocomplete list
			final TextView tv = (TextView) v.findViewById(R.id.text);
			final ImageView iv = (ImageView) v.findViewById(R.id.iv);
			final Region r = Iterables.get(autoCompRegions.values(),position);
			// The clock icon marks saved regions; all other regions get the search icon.
			if (r.isLocallySaved()) {
				iv.setImageDrawable(clock);
			} else {
				iv.setImageDrawable(search);
			}

			tv.setText(r.getName());

		}
		return v;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(
					final CharSequence constraint) {
				final FilterResults filterResults = new FilterResults();
				// Filter runs this on a worker thread, so the blocking request stays off the main
				// thread. The map goes through results.values, so each pass publishes its own.
				// constraint must be non-null, because toString() runs before autocomplete's null
				// check.
				final LinkedHashMap<String, Region> found = autocomplete(constraint.toString());
				filterResults.values = found;
				filterResults.count = found.size();
				return filterResults;
			}

			@Override
			protected void publishResults(final CharSequence constraint,
					final FilterResults results) {
				// For empty input, results.values is localRegions itself; it is copied here, not
				// modified.
				autoCompRegions.clear();
				autoCompRegions.putAll((LinkedHashMap<String, Region>) results.values);
				// Zero results invalidate the data set; any results just redraw it.
				if (results != null && results.count > 0) {

					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	public LinkedHashMap<String, Region> autocomplete(final String input) {
		LinkedHashMap<String, Region> places = null;
		// Empty or null input returns the saved map itself, so every saved region is suggested
		// without a request.
		if (input == null || input.equals("")) {
			places = localRegions;
		} else {
			places = new LinkedHashMap<String, Region>();
			for (final Region r : localRegions.values()) {
				// Prefix match that ignores case: input "ber" matches saved "Berlin" but not
				// "Oberhausen".
				if (r.getName().toLowerCase().startsWith(input.toLowerCase())) {
					Log.d("autocomp", "remo & add " + r.getName() + ", size of places_ " + places.size());
					// Removing before the put moves a repeated name to the end, holding the latest
					// region.
					places.remove(r.getName());
					places.put(r.getName(), r);
				}
			}
			final HttpClient client = new DefaultHttpClient();
			// Connecting and reading each wait at most 10 000 ms before failing into the catch
			// blocks below.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			// A space is sent as "%20", so "Bad Homburg" is sent as "Bad%20Homburg".
			String s = input;
			try {
				s = URLEncoder.encode(s, "UTF-8").replace("+", "%20");
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			final String url = Values.URL_AUTOCOMPLETE + s;

			Log.d("AUTO", "Url: " + url);

			final HttpGet get = new HttpGet(url);
			get.setHeader(new BasicHeader("Content-Type", "application/json"));
			// Values.API_KEY goes in the Authorization header of every request.
			get.addHeader("Authorization", Values.API_KEY);
			get.addHeader("Accept", "application/json");
			try {
				final HttpResponse response = client.execute(get);
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								response.getEntity().getContent(), "UTF-8"));

				String line = "";
				final StringBuilder builder = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					builder.append(line).append("\n");
				}
				reader.close();

				// The body must be a JSON array of region objects; Gson maps each object to a
				// Region.
				final JSONArray ja = new JSONArray(builder.toString());

				final Gson gson = new Gson();
				for (int i = 0; i < ja.length(); i++) {
					final JSONObject jo = ja.getJSONObject(i);

					final Region r = gson.fromJson(jo.toString(),
							Region.class);

					// Saved matches added above win over a remote region with the same name. For
					// example, for "ber", saved Berlin plus remote Berlin and Bernau give Berlin
					// (saved), then Bernau.
					if (!places.containsKey(r.getName())) {
						places.put(r.getName(), r);
					}
				}

			} catch (final ClientProtocolException e) {
				Log.e("AUC", "Exc" + e.toString());
				e.printStackTrace();
			} catch (final IOException e) {
				Log.e("AUC", "Exc" + e.toString());
				e.printStackTrace();
			} catch (final Exception e) {
				Log.e("AUC", "Exc" + e.toString());
				e.printStackTrace();
			} finally {
				// Each call builds its own client, so its connections are shut down here whatever
				// happens.
				client.getConnectionManager().shutdown();
			}
		}
		return places;

	}

	public Region getRegion(final int  i){
		// Falls back to indexing localRegions while autoCompRegions is empty.
		return  autoCompRegions==null||autoCompRegions.size()==0?Iterables.get(localRegions.values(),i):Iterables.get(autoCompRegions.values(),i);
	}
}
