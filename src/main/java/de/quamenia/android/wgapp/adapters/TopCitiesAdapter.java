/*
 * Lists the top cities for a list view, reading the static TopCities list on every call instead of
 * keeping a copy. Each row shows the city name in the text view of topcity_item, and recycled rows
 * are reused.
 */
package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.TopCities;

/**
 * Lists the top cities by name; getItem gives the TopCity.
 */
public class TopCitiesAdapter extends BaseAdapter {

    LayoutInflater inflater;

    public TopCitiesAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return TopCities.getCities().size();
    }

    @Override
    public Object getItem(int position) {
        return TopCities.getCities().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching, since the list view adds the row itself.
            convertView = inflater.inflate(R.layout.topcity_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(TopCities.getCities().get(position).getName());
        return convertView;
    }
}
