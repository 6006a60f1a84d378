/*
 * Hosts the last-viewed list in either a single-pane or a two-pane layout, with a contact pane
 * controlled by the inherited openContact and closeContact. Between onCreate and onDestroy the
 * activity listens on the EventBus for contact open and close events and for changes to the
 * last-viewed items. The contactViewOpen flag survives recreation through the instance state and
 * reopens the contact pane during onCreate.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.CloseContactViewEvent;
import de.quamenia.android.wgapp.events.DrawerNavEvent;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;
import de.quamenia.android.wgapp.events.OpenContactViewEvent;

public class LastViewedActivity extends BaseTwoPaneActivity {

	/**
	 * Found by id in onCreate; the two-pane fragment stays null in layouts that lack it.
	 */
	LastViewedFragment lastViewedFragment;
	TwoPaneLastViewedFragment twoPaneLastViewedFragment;
	ContactFragment contactFragment;

	@SuppressWarnings("unused")
	public void onEventMainThread(final OpenContactViewEvent e) {
		openContact(e.getItem(), lastViewedFragment, twoPaneLastViewedFragment, contactFragment);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final CloseContactViewEvent e) {
		// Only acts when a contact view is currently open.
		if (contactViewOpen) closeContact(lastViewedFragment, twoPaneLastViewedFragment, contactFragment);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final LastViewedItemsChangedEvent e) {
		// A change in the last-viewed items rebuilds the options menu.
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean("contactViewOpen", contactViewOpen);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	        	case android.R.id.home:
	        		// Home closes an open contact view first; otherwise it posts navigation back
	        		// to search.
	        		if (contactViewOpen) {
	        			Log.d("HOM", "x2");
	        			closeContact(lastViewedFragment, twoPaneLastViewedFragment, contactFragment);
	        		} else {
	        			Log.d("HOM", "x3");
	        			EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
	        		}

					break;
	        }


		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lastviewed);
		setupDrawer();
		EventBus.getDefault().register(this);

		// Restored before the fragment lookups so that the final step of onCreate can reopen the
		// contact view.
		if (savedInstanceState != null) contactViewOpen = savedInstanceState.getBoolean("contactViewOpen");

		lastViewedFragment = (LastViewedFragment) getSupportFragmentManager().findFragmentById(R.id.lastviewedFragment);
    	// Keeps the list fragment across configuration changes.
    	lastViewedFragment.setRetainInstance(true);
    	twoPaneLastViewedFragment = (TwoPaneLastViewedFragment) getSupportFragmentManager().findFragmentById(R.id.twopanelastviewedFragment);
    	contactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.contactFragment);

    	if (twoPaneLastViewedFragment != null) twoPaneLastViewedFragment.setHasOptionsMenu(true); // two-pane layout only

    	// Called with a null item; the reopening depends only on the restored flag.
    	if (contactViewOpen) openContact(null, lastViewedFragment, twoPaneLastViewedFragment, contactFragment);

	}

	@Override
	public void onBackPressed() {
		// Back closes the contact view first and finishes the activity only on a later press.
		if (contactViewOpen) {
			closeContact(lastViewedFragment, twoPaneLastViewedFragment, contactFragment);
		} else {
			finish();
		}

	}

}
