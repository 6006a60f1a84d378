/*
 * Hosts the saved-flats list and, where the layout has them, a two-pane fragment and a contact
 * fragment. The inherited contactViewOpen flag decides whether Home or Back closes the contact
 * view or leaves the screen. The flag is saved in onSaveInstanceState and read back in onCreate,
 * which then reopens the contact view. EventBus events open or close the contact view and refresh
 * the options menu.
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

// -----------------------------------------------------------------------------


public class MerkzettelActivity extends BaseTwoPaneActivity {


	ContactFragment contactFragment;
	MerkzettelFragment merkzettelFragment;
	TwoPaneMerkzettelFragment twoPaneMerkzettelFragment;

	// ---------------------------------------------------------------------------

	public void onEventMainThread(OpenContactViewEvent e) {

		// Delegates to BaseTwoPaneActivity, passing all three fragments so it can switch the
		// panes.
		openContact(e.getItem(), merkzettelFragment, twoPaneMerkzettelFragment,
				contactFragment);

	}

	// ---------------------------------------------------------------------------

	public void onEventMainThread(CloseContactViewEvent e) {
		// Guarded so that closing an already closed view does nothing.
		if (contactViewOpen) {

			closeContact(merkzettelFragment, twoPaneMerkzettelFragment,
					contactFragment);
		}

	}

	// ---------------------------------------------------------------------------

	public void onEventMainThread(FavsChangedEvent e) {

		// Rebuilds the options menu so entries that depend on the favourites list are shown again.
		invalidateOptionsMenu();

	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onResume() {
		super.onResume();

	}

	// ---------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home closes an open contact view first; otherwise it posts a DrawerNavEvent for
		// SearchActivity. The method returns false in every case.
		switch (item.getItemId()) {

		case android.R.id.home:

			if (contactViewOpen) {
				Log.d("HOM", "x2");
				closeContact(merkzettelFragment, twoPaneMerkzettelFragment,
						contactFragment);
			} else {
				EventBus.getDefault().post(new DrawerNavEvent(
						SearchActivity.class));
			}
			break;

		default:

			break;
		}
		return false;

	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored so that onCreate can reopen the contact view after a recreation.
		outState.putBoolean("contactViewOpen", contactViewOpen);

	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_merkzettel);
		setupDrawer();

		EventBus.getDefault().register(this);

		// The flag must be restored before the check at the end of onCreate.
		if (savedInstanceState != null) {

			contactViewOpen = savedInstanceState.getBoolean("contactViewOpen");

		}

		merkzettelFragment = (MerkzettelFragment) getSupportFragmentManager()
				.findFragmentById(R.id.merkzettelFragment);
		// The list fragment is retained, so its adapter survives recreation of the activity.
		merkzettelFragment.setRetainInstance(true);

		twoPaneMerkzettelFragment = (TwoPaneMerkzettelFragment) getSupportFragmentManager()
				.findFragmentById(R.id.twopanemerkzettelFragment);
		contactFragment = (ContactFragment) getSupportFragmentManager()
				.findFragmentById(R.id.contactFragment);

		// This fragment is absent from layouts without it, so findFragmentById returns null there.
		if (twoPaneMerkzettelFragment != null)
			twoPaneMerkzettelFragment.setHasOptionsMenu(true);

		if (contactViewOpen) {

			// No item is passed here because the contact view is being restored rather than opened
			// for a new flat.
			openContact(null, merkzettelFragment, twoPaneMerkzettelFragment,
					contactFragment);
		}

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onBackPressed() {

		// Back closes the contact view first and leaves the activity only when it is already
		// closed.
		if (contactViewOpen) {

			closeContact(merkzettelFragment, twoPaneMerkzettelFragment,
					contactFragment);
		}

		else
			finish();
	}

	// ---------------------------------------------------------------------------

}
