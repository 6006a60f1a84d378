/*
 * Lists contacted items from ContactedItems through a LastContactedAdapter. Swipe-to-dismiss
 * removes entries, and a notification appears whenever the store is empty. A tap posts a selection
 * event on tablets and opens ExposeActivity at that position otherwise. A
 * ContactedItemsChangedEvent keeps the selected index valid after a deletion or undo, while a
 * two-pane marker event moves the selection and the list position. The fragment is registered on
 * the EventBus from onCreate to onDestroy.
 */
package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.adapters.LastContactedAdapter;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.ItemLastContactedSelectedEvent;
import de.quamenia.android.wgapp.events.TwopaneLastContactedMarkerSelectedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.SwipeDismissList;

import roboguice.inject.InjectView;

public class LastContactedFragment extends BaseFragment {

	@InjectView(R.id.listView1)
	ListView listView;
	/**
	 * Created once in onViewCreated and reused if the view is recreated; it is destroyed in
	 * onDestroy.
	 */
	LastContactedAdapter adapter;
	SwipeDismissList swipeList;

	@SuppressWarnings("unused")
	public void onEventMainThread(final ContactedItemsChangedEvent e) {
		checkAdapter();

		// Shifts the selection to follow a deletion. For example, with selection 4, deleting 2
		// gives 3 and deleting 5 keeps 4. If 4 was the last index and the count drops to 4, the
		// selection is clamped to 3. Deleting the selected row keeps the same index, so the
		// following item becomes selected.
		if (e.getDeletedPos() > -1 && adapter.getSelection() > -1) {
			int newSelection;
			if (e.getDeletedPos() < adapter.getSelection()) newSelection = adapter.getSelection() -1; else newSelection = adapter.getSelection();
			if (newSelection >= adapter.getCount()) newSelection = adapter.getCount() -1;
			// The adapter is refreshed before the event is posted so that getItem reads the
			// updated data.
			adapter.notifyDataSetChanged();
			EventBus.getDefault().post(new ItemLastContactedSelectedEvent(newSelection, (Item) adapter.getItem(newSelection)));
			adapter.setSelection(newSelection, false);

		}

		// After an undo, the selection jumps to the index the event reports as restored.
		if (e.isUndo() && adapter.getSelection() > -1) {
			adapter.notifyDataSetChanged();
			EventBus.getDefault().post(new ItemLastContactedSelectedEvent(e.getLastRemovedIndex(), (Item) adapter.getItem(e.getLastRemovedIndex())));
			adapter.setSelection(e.getLastRemovedIndex(), false);
		}

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final TwopaneLastContactedMarkerSelectedEvent e) {
		// The tapped marker's position becomes the selection and is handed to
		// Tools.adjustListPosition together with the list and adapter.
		adapter.setSelection(e.getPosition(), true);
		Tools.adjustListPosition(e.getPosition(), listView, adapter);
	}


	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent and also stored in the inherited layout field.
		View v = inflater.inflate(R.layout.fragment_result, null);
        layout = v;

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this);
	    if (adapter != null) adapter.destroy();
	}

	private void checkAdapter() {
		// Emptiness is judged from a copy of the ContactedItems store, not from the adapter's
		// count.
		if (ContactedItems.getContactedCopy().isEmpty()) {
			Log.d("III","Empty result");
			showNotification(R.drawable.ic_search_light, "Keine WGs in Zuletzt Kontaktiert", "Wenn Du WGs kontaktiert hast, findest Du sie hier.");
		} else {
			unshowNoti();
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (adapter == null) adapter = new LastContactedAdapter(getActivity());

		SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {

			@Override
			public SwipeDismissList.Undoable onDismiss(final AbsListView listView, final int position) {
				// The list position is used directly as the index into ContactedItems; the
				// emptiness check afterwards shows the notification when the last entry goes.
				ContactedItems.removeItem(position);
				adapter.notifyDataSetChanged();
				checkAdapter();

				// undo and discard do nothing, matching the UndoMode.NONE passed when the swipe
				// list is built.
				return new SwipeDismissList.Undoable() {

					@Override
					public String getTitle() {
						return "WG von Zuletzt Kontaktiert entfernt";
					}

					@Override
					public void undo() {

					}

					@Override
					public void discard() {

					}
				};
			}
		};

		swipeList = new SwipeDismissList(listView, callback, SwipeDismissList.UndoMode.NONE, false);
		// Only swipes toward the start edge dismiss a row.
		swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {

					Item item = (Item) adapter.getItem(position);

					// Taps on positions without an Item are ignored.
					if (item == null) return;

					// Store.tablet decides whether a tap selects the item in place or launches
					// ExposeActivity in lastContacted mode at the tapped position.
					if (Store.tablet) {
						EventBus.getDefault().post(new ItemLastContactedSelectedEvent(position, (Item) adapter.getItem(position)));
						adapter.setSelection(position, false);
						adapter.notifyDataSetChanged();
					} else {
						 Log.d("WER", "x1");
		                 Intent i = new Intent(getActivity(), ExposeActivity.class);
		                 i.putExtra("mode", ExposeActivity.exposeMode.lastContacted);
		                 i.putExtra("initPos", position);
		                 startActivity(i);
					}


				}
		    });

		// Runs once at view creation so that an empty store shows its notification immediately,
		// not only after the first change event.
		checkAdapter();
	}

}
