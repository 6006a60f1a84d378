package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.adapters.DrawerAdapter;
import de.quamenia.android.wgapp.classes.DrawerCats;
import de.quamenia.android.wgapp.events.DrawerNavEvent;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of all activities: the navigation drawer (setupDrawer) and the tablet flag.
 */
public class BaseActivity extends RoboFragmentActivity {

    private DrawerLayout drawerLayout;
    /**
     * Shows the drawer icon only where a subclass enables it (the search screen); elsewhere home
     * stays Up and is handled by the subclass.
     */
    protected ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;

    /**
     * Registered only while the activity is resumed, so only the visible screen navigates. A
     * separate object, because several subclasses register the activity itself on EventBus.
     */
    private final DrawerNavListener navListener = new DrawerNavListener();

    public class DrawerNavListener {
        public void onEventMainThread(DrawerNavEvent e) {
            navigateTo(e.getActivityClass());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the fragments are created, they read it.
        Store.tablet = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        super.onCreate(savedInstanceState);
    }

    /**
     * Call after setContentView; the layout needs R.id.drawer_layout and R.id.left_drawer.
     */
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);

        drawerAdapter = new DrawerAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerCats.DrawerCat cat = (DrawerCats.DrawerCat) drawerAdapter.getItem(position);
                navigateTo(cat.mclass);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerListener(drawerToggle);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the screen of the given class; an instance already in the back stack is brought to
     * the front and the screens above it are closed.
     */
    private void navigateTo(Class<?> target) {
        drawerLayout.closeDrawers();
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(navListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(navListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawerAdapter != null) {
            drawerAdapter.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer where the drawer icon is shown.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
