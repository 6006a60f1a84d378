/*
 * Lists the saved flats (favourites) held by FavItems and keeps the adapter selection in step with
 * FavsChangedEvent. Swiping a row removes it by its guid and shows an UndoPopup whose click calls
 * FavItems.undo. A tap posts MerkzettelItemSelectedEvent on tablets or opens ExposeActivity in
 * merkzettel mode on phones. The adapter lives longer than the view: it is re-registered when the
 * view is rebuilt and destroyed with the view. The options menu offers a map view of the saved
 * flats.
 */
package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.adapters.MerkzettelAdapter;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.MerkzettelSync;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.MerkzettelItemSelectedEvent;
import de.quamenia.android.wgapp.events.TwopaneMerkzettelMarkerSelectedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.SwipeDismissList;
import de.quamenia.android.wgapp.uielements.UndoPopup;

import roboguice.inject.InjectView;

// -----------------------------------------------------------------------------


public class MerkzettelFragment extends BaseFragment {

	@InjectView(R.id.listView1)
	ListView listView;
	MerkzettelAdapter adapter;
	SwipeDismissList swipeList;
	UndoPopup undoPop;

	public MerkzettelFragment() {
	}

	// ---------------------------------------------------------------------------

	public void onEventMainThread(FavsChangedEvent e) {

		checkAdapter();

		int newSelection;
		// When a row before the selection is removed, the selection moves up by one. For example,
		// removing row 0 while row 2 is selected gives 1; removing the selected row itself keeps
		// the index.
		if (e.getDeletedPos() > -1 && adapter.getSelection() > -1) {
			if (e.getDeletedPos() < adapter.getSelection())
				newSelection = adapter.getSelection() - 1;
			else
				newSelection = adapter.getSelection();
			// If the selected row was the last one and was removed, clamp to the new last row. For
			// example, with count 5, newSelection = 5 becomes 4.
			if (newSelection >= adapter.getCount())
				newSelection = adapter.getCount() - 1;
			adapter.notifyDataSetChanged();
			EventBus.getDefault().post(
					new MerkzettelItemSelectedEvent(newSelection, (Item) adapter
							.getItem(newSelection)));
			adapter.setSelection(newSelection, false);
		
		}

		// On undo, the restored row at lastDeletedPos is reselected and posted, but only if a row
		// was selected.
		if (e.isUndo())  {
			if (adapter.getSelection() > -1) {
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(
						new MerkzettelItemSelectedEvent(e.getLastDeletedPos(), (Item) adapter
								.getItem(e.getLastDeletedPos())));
				adapter.setSelection(e.getLastDeletedPos(), false);
				}	
		}

	}

	// ---------------------------------------------------------------------------

	public void onEventMainThread(TwopaneMerkzettelMarkerSelectedEvent e) {

		adapter.setSelection(e.getPosition(), true);
		Tools.adjustListPosition(e.getPosition(), listView, adapter);

	}

	// ---------------------------------------------------------------------------

	private void checkAdapter() {
		// With no favourites, the star icon notice is shown; otherwise it is hidden.
		if (FavItems.getFavs().size() == 0)
			showNotification(R.drawable.star_on_normal,
					"Keine WGs auf dem Merkzettel",
					"Markiere interessante WGs mit einem Stern, um diese auf dem Merkzettel zu speichern.");
		else
			unshowNoti();
	}

	// ---------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Registered in onCreate and unregistered in onDestroy, so both follow the fragment and
		// not its view.
		EventBus.getDefault().register(this);

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is destroyed with the view but kept in its field, so onViewCreated calls
		// reregister on it.
		if (adapter != null) {
			adapter.destroy();
			Log.d("UND", "dest adapter");
		}
		// A popup still showing would point into the view that is being destroyed, so it is closed
		// here.
		if (undoPop != null) {
			undoPop.dismiss();
		}
	}

	// ---------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_result, null);
		layout = v;
		return v;

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (adapter == null) {
			adapter = new MerkzettelAdapter(getActivity());
		} else {
			adapter.reregister();
		}

		SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {

			public SwipeDismissList.Undoable onDismiss(AbsListView listView,
					final int position) {

				// The item is looked up before removal and removed by its guid, not by its
				// position.
				FavItems.removeFav(((Item) adapter.getItem(position)).getGuid());
				adapter.notifyDataSetChanged();
				checkAdapter();
				
				// The popup is placed on the view with id root inside this fragment's layout; its
				// click restores through FavItems.undo.
				undoPop = new UndoPopup(layout.findViewById(R.id.root), "WG von Merkzettel gelöscht");
				undoPop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FavItems.undo();
						
					}});
				undoPop.show();

				return new SwipeDismissList.Undoable() {

					public String getTitle() {
						return "WG von Merkzettel entfernt";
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
		swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// On tablets the event selects the flat in the other pane; on phones
				// ExposeActivity gets the mode and the start position.
				if (Store.tablet) {

					EventBus.getDefault().post(
							new MerkzettelItemSelectedEvent(position,
									(Item) adapter.getItem(position)));
					adapter.setSelection(position, false);
					adapter.notifyDataSetChanged();

				} else {
		               Intent i = new Intent(getActivity(), ExposeActivity.class);
		               i.putExtra("mode", ExposeActivity.exposeMode.merkzettel);
		               i.putExtra("initPos", position);
		               startActivity(i);	
		        }
			}
		});

		checkAdapter();

		// The list is synced only while an account is set.
		if (Store.account != null)
			MerkzettelSync.sync();

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.merkzettel, menu);

		MenuItem map = menu.findItem(R.id.action_map);
		MenuItem sync = menu.findItem(R.id.action_sync);

		// With no favourites, the map and sync entries are hidden; on tablets the map entry is
		// hidden too. The last call hides sync in every case.
		if (FavItems.getFavsCopy().isEmpty()) {
			map.setVisible(false);
			sync.setVisible(false);
		}

		if (Store.tablet)
			map.setVisible(false);
		
		sync.setVisible(false);

	}

	// ---------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
		switch (mitem.getItemId()) {

		case android.R.id.home:
			getActivity().finish();
			break;

		case R.id.action_map:			
						   
			// If checkPlayServices returns false, the map screen is not started and true is
			// returned.
			if (!checkPlayServices())
				return true;
			startActivity(new Intent(getActivity(), MerkzettelMapActivity.class));
			
			break;

		case R.id.action_sync:
			MerkzettelSync.sync();
			break;
		}

		return false;
	}

	// ---------------------------------------------------------------------------
	
}
