/*
 * Shows the recently viewed flats as a list and keeps its selection in step with changes posted on
 * the EventBus. The adapter is built once and kept across view rebuilds, and the fragment listens
 * for events from onCreate until onDestroy. Swiping a row to the start removes it from
 * LastViewedItems. A tap posts a selection event on tablets, or opens ExposeActivity in lastViewed
 * mode on phones. An empty-state notice is shown or hidden after every change.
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
import de.quamenia.android.wgapp.adapters.LastViewedAdapter;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.ItemLastViewedSelectedEvent;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;
import de.quamenia.android.wgapp.events.TwopaneLastViewedMarkerSelectedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.SwipeDismissList;

import roboguice.inject.InjectView;

// -----------------------------------------------------------------------------


public class LastViewedFragment extends BaseFragment {

	@InjectView(R.id.listView1)
	ListView listView;
	/**
	 * Created on the first onViewCreated and reused afterwards; released in onDestroy.
	 */
	LastViewedAdapter adapter;
	SwipeDismissList swipeList;

	public LastViewedFragment() {
	}

	// ---------------------------------------------------------------------------

	public void onEventMainThread(LastViewedItemsChangedEvent e) {


		// Runs first so the empty-state notice matches the list before the selection is moved.
		checkAdapter();

		int newSelection;
		// The selection is moved only when a row was removed and one is selected. For example,
		// removing row 1 while row 3 is selected gives 2. Removing row 3 keeps 3, so the next row,
		// which has moved up into that slot, becomes selected.
		if (e.getDeletedPos() > -1 && adapter.getSelection() > -1) {
			if (e.getDeletedPos() < adapter.getSelection())
				newSelection = adapter.getSelection() - 1;
			else
				newSelection = adapter.getSelection();
			// If the selected row was the last one and was removed, clamp to the new last row. For
			// example, with count 5 after the deletion, newSelection = 5 becomes 4.
			if (newSelection >= adapter.getCount())
				newSelection = adapter.getCount() - 1;
			// The adapter is refreshed before the item at the new index is read and posted, so the
			// event carries the item that now sits there.
			adapter.notifyDataSetChanged();
			EventBus.getDefault().post(
					new ItemLastViewedSelectedEvent(newSelection, (Item) adapter.getItem(newSelection)));
			adapter.setSelection(newSelection, false);

		}

		// After an undo, the restored row at its old position is selected again, but only if a row
		// was selected.
		if (e.isUndo()) {
			if (adapter.getSelection() > -1) {
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(
						new ItemLastViewedSelectedEvent(e.getLastDeletedPos(),
								(Item) adapter.getItem(e.getLastDeletedPos())));
				adapter.setSelection(e.getLastDeletedPos(), false);
			}
		}

	}

	// ---------------------------------------------------------------------------

	public void onEventMainThread(TwopaneLastViewedMarkerSelectedEvent e) {

		// Comes from the marker side of the two-pane screen: the row is selected and the list is
		// scrolled to it.
		adapter.setSelection(e.getPosition(), true);
		Tools.adjustListPosition(e.getPosition(), listView, adapter);

	}

	// ---------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in the layout field inherited from BaseFragment.
		View v = inflater.inflate(R.layout.fragment_result, null);
		layout = v;
		return v;

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so events still arrive while the view is
		// being rebuilt.
		EventBus.getDefault().register(this);
		setHasOptionsMenu(true);

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if (adapter != null) {
			adapter.destroy();
		}

	}

	// ---------------------------------------------------------------------------

	private void checkAdapter() {

		// Reads a copy of the list; when it is empty the notice with the search icon is shown,
		// otherwise it is hidden.
		if (LastViewedItems.getLastViewedCopy().isEmpty())
			showNotification(R.drawable.ic_search_light,
					"Keine WGs in Zuletzt angesehen",
					"Wenn Du dir WGs in der Detailansicht angesehen hast findest du sie hier");
		else
			unshowNoti();

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A retained adapter keeps its data and selection when only the view is recreated.
		if (adapter == null) {
			adapter = new LastViewedAdapter(getActivity());
		}

		SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {

			public SwipeDismissList.Undoable onDismiss(AbsListView listView,
					final int position) {

				// The row is removed by its list position, so the adapter must be refreshed right
				// after or it would show the old rows.
				LastViewedItems.removeItem(position);
				adapter.notifyDataSetChanged();
				checkAdapter();

				// This Undoable has empty undo and discard methods, and the list is built with
				// UndoMode.NONE.
				return new SwipeDismissList.Undoable() {

					public String getTitle() {
						return "WG von Zuletzt Angesehen entfernt";
					}

					public void undo() {
					}

					public void discard() {

					}

				};

			}

		};

		swipeList = new SwipeDismissList(listView, callback,
				SwipeDismissList.UndoMode.NONE, false);
		// Only swipes toward the start edge dismiss a row.
		swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Item item = (Item) adapter.getItem(position);
				if (item != null) {

					// Tablets keep the detail in the second pane through an event; phones get a
					// new screen that receives the mode and the start position.
					if (Store.tablet) {

						EventBus.getDefault().post(
								new ItemLastViewedSelectedEvent(position,
										(Item) adapter.getItem(position)));
						adapter.setSelection(position, false);
						adapter.notifyDataSetChanged();

					} else {
						Intent i = new Intent(getActivity(),
								ExposeActivity.class);
						i.putExtra("mode", ExposeActivity.exposeMode.lastViewed);
						i.putExtra("initPos", position);
						startActivity(i);
					}

				}
			}
		});

		checkAdapter();

	}

	// ---------------------------------------------------------------------------

}
