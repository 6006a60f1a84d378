/*
 * Hosts the last-contacted list in either a single-pane or a two-pane layout. A contact pane is
 * opened and closed through the inherited openContact and closeContact. The activity is registered
 * on the EventBus from onCreate to onDestroy for contact open and close events and favourites
 * changes. The contactViewOpen flag is saved into the instance state and read back in onCreate, so
 * a recreated activity reopens the contact pane.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.CloseContactViewEvent;
import de.quamenia.android.wgapp.events.DrawerNavEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.OpenContactViewEvent;

public class LastContactedActivity extends BaseTwoPaneActivity {

	/**
	 * Looked up from the layout in onCreate; the two-pane fragment is null when the current layout
	 * does not contain it.
	 */
	LastContactedFragment lastContactedFragment;
	TwoPaneLastContactedFragment twoPaneLastContactedFragment;
	ContactFragment contactFragment;

	@SuppressWarnings("unused")
	public void onEventMainThread(final OpenContactViewEvent e) {
		openContact(e.getItem(), lastContactedFragment, twoPaneLastContactedFragment, contactFragment);
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(final CloseContactViewEvent e) {
		// Guarded so that a close event arriving while no contact view is open changes nothing.
		if (contactViewOpen) closeContact(lastContactedFragment, twoPaneLastContactedFragment, contactFragment);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final FavsChangedEvent e) {
		// Makes the system rebuild the options menu, so items that depend on favourites are
		// recreated.
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	        	case android.R.id.home:
	        		// Home first closes an open contact view; only when none is open does it post
	        		// a navigation event back to search.
	        		if (contactViewOpen) {
	        			Log.d("HOM", "x2");
	        			closeContact(lastContactedFragment, twoPaneLastContactedFragment, contactFragment);
	        		} else {
	        			Log.d("HOM", "x3");
	        			EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
	        		}

					break;
	        }


		return false;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lastcontacted);
		setupDrawer();
		EventBus.getDefault().register(this);

		// Restored before the fragments are looked up so that the reopening step at the end of
		// onCreate sees the saved value.
		if (savedInstanceState != null) contactViewOpen = savedInstanceState.getBoolean("contactViewOpen");

		lastContactedFragment = (LastContactedFragment) getSupportFragmentManager().findFragmentById(R.id.lastcontactedFragment);
    	// The list fragment is kept across configuration changes instead of being recreated with
    	// the activity.
    	lastContactedFragment.setRetainInstance(true);
    	twoPaneLastContactedFragment = (TwoPaneLastContactedFragment) getSupportFragmentManager().findFragmentById(R.id.twopanelastcontactedFragment);
    	contactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.contactFragment);

    	if (twoPaneLastContactedFragment != null) twoPaneLastContactedFragment.setHasOptionsMenu(true); // two-pane layout only


    	// Passes null as the item; the restored flag alone triggers reopening the contact view.
    	if (contactViewOpen) openContact(null, lastContactedFragment, twoPaneLastContactedFragment, contactFragment);

	}

	@Override
	public void onBackPressed() {
		// Back closes the contact view first and finishes the activity only on a later press.
		if (contactViewOpen) {
			closeContact(lastContactedFragment, twoPaneLastContactedFragment, contactFragment);
		} else {
			finish();
		}

	}

}
