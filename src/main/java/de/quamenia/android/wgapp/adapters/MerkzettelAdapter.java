/*
 * Shows the favourites list from FavItems in the shared wg_item row layout. Rows are bound through
 * MyBaseAdapter.setBasicValues with the undo-popup option on, so removing a favourite offers an
 * undo inside the list's parent. Result, favourite and contacted-item events each trigger a
 * redraw.
 */
package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.model.Item;

public class MerkzettelAdapter extends MyBaseAdapter {

	public MerkzettelAdapter(Context ctx) {
		super(ctx);
	}

	public void onEventMainThread(ResultArrivedEvent e) {
		notifyDataSetChanged();
	}

	public void onEventMainThread(FavsChangedEvent e) {
		Log.d("KKK", "Favs Changed");
		notifyDataSetChanged();
	}

	public void onEventMainThread(ContactedItemsChangedEvent e) {
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return FavItems.getFavs().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {

		return FavItems.getFavs().size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.wg_item, null);
			holder = new ViewHolder();
			initViews(convertView, holder);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.favBtn.clearAnimation();
		}

		final Item item = FavItems.getItem(position);

		// Passing true and parent makes a completed removal open an UndoPopup inside parent's
		// R.id.root view; tapping it calls FavItems.undo().
		setBasicValues(convertView, position, item, holder, true, parent);

		return convertView;
	}

}
