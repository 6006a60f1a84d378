/*
 * Hosts the result list and, on some layouts, a second pane. It switches a contact view in and out
 * through openContact and closeContact from its base class. Event bus messages open or close that
 * view and refresh the menu. The contactViewOpen flag decides what up and back do, and it is saved
 * so a recreated activity reopens the contact view.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.CloseContactViewEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.OpenContactViewEvent;

public class ResultActivity extends BaseTwoPaneActivity {

    ResultFragment resultFragment;
    TwoPaneResultFragment twoPaneResultFragment;
    ContactFragment contactFragment;

    public void onEventMainThread(OpenContactViewEvent e) {
        Log.d("QQQ", "Open");
        openContact(e.getItem(), resultFragment, twoPaneResultFragment, contactFragment);
    }

    public void onEventMainThread(CloseContactViewEvent e) {
        if(contactViewOpen) {
            closeContact(resultFragment, twoPaneResultFragment, contactFragment);
        }
    }

    /**
     * Rebuilds the options menu after the favourites change.
     */
    public void onEventMainThread(FavsChangedEvent e) {
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("contactViewOpen", contactViewOpen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        setupDrawer();

        EventBus.getDefault().register(this);

        // sort out reopening
        if(savedInstanceState != null) {
            contactViewOpen = savedInstanceState.getBoolean("contactViewOpen");
        }

        // The result fragment is retained across rotation, so its list and loading state outlive
        // the activity.
        resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentById(R.id.resultFragment);
        resultFragment.setRetainInstance(true);
        resultFragment.setHasOptionsMenu(true);

        // The two-pane fragment is absent from some layouts, hence the null check below.
        twoPaneResultFragment = (TwoPaneResultFragment) getSupportFragmentManager().findFragmentById(R.id.twopaneFragment);
        contactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.contactFragment);

        if(twoPaneResultFragment != null) {
            twoPaneResultFragment.setHasOptionsMenu(true);
            // Gives the two-pane fragment the list fragment it works with.
            twoPaneResultFragment.setResultFragment(resultFragment);
        }

        if(contactViewOpen) {
            // Reopens with no item; only the restored flag drives this.
            openContact(null, resultFragment, twoPaneResultFragment, contactFragment);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // up button: close the contact view if open, otherwise finish
            case android.R.id.home:
                if(contactViewOpen) {
                    Log.d("HOM", "x2");
                    closeContact(resultFragment, twoPaneResultFragment, contactFragment);
                } else {
                    Log.d("HOM", "x3");
                    finish();
                }
                break;
        }
        // Returning false lets the menu item reach the fragments, where ResultFragment handles
        // map, filter and sort.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation keeps the load for the retained result fragment.
        if(!isChangingConfigurations()) Store.cancelLoading();
        // Unregistering stops bus events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the contact view first and leaves the screen only on a later press.
        if(contactViewOpen) closeContact(resultFragment, twoPaneResultFragment, contactFragment);
        else finish();
    }
}
