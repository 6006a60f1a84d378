/*
 * Pages through item details, one ExposeFragment per page, in a ViewPager. The list being paged
 * depends on the mode passed in the intent: the current search result, favourites, last viewed or
 * last contacted. SectionsPagerAdapter reads its count and items from those stores whenever asked,
 * so changes show up only after the pager is notified. EventBus events keep the pager in step:
 * favourite changes rebuild it in favourites mode, and newly arrived results refresh the count. In
 * result mode, selecting a page near the end of the loaded items calls Store.search(false) to load
 * more. The activity registers on the bus in onCreate and unregisters in onDestroy.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Settings;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.MyViewPager;

import roboguice.inject.InjectView;

public class ExposeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Chooses the source list for the adapter, the mode handed to each ExposeFragment, and the
	 * action bar title.
	 */
	public static enum exposeMode {
		result, merkzettel,
		lastViewed, lastContacted };

	SectionsPagerAdapter adapter;
	@InjectView(R.id.pager) MyViewPager pager;
	private exposeMode mode;

	public void onEventMainThread(FavsChangedEvent e) {
		if (adapter == null)
		{
			return;
		}
		if (mode != exposeMode.merkzettel)
		{
			return;
		}

		// The count is read live, so an empty favourites list closes the screen.
		// The pager is told first: its next layout pass checks the count.
		if (adapter.getCount() == 0)
		{
			adapter.notifyDataSetChanged();
			finish();
			return;
		}

		// A new adapter makes every page fragment be created again, so pages after a deleted
		// favourite show the item that has moved into their position.
		adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		int newPos =e.getDeletedPos();
		// When the deleted position now equals the list size, the last page was removed. For
		// example, deleting position 4 from five favourites leaves four, so the pager moves to 3.
		if (e.getDeletedPos() == FavItems.size())
		{
			newPos -=1;
		}
		pager.setCurrentItem(newPos);
	}

	/** Pages loaded near the end join the pager, which must be told of its new count. */
	public void onEventMainThread(ResultArrivedEvent e) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewpager);
		setupDrawer();

		// The intent must carry extras with a "mode" entry, since getExtras() is used without a
		// check.
		mode = (exposeMode) getIntent().getExtras().get("mode");

		// fresh is true only on first creation, so the starting position from the intent is not
		// applied again when the activity is recreated.
		setup(savedInstanceState == null);

		EventBus.getDefault().register(this);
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
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void setup(boolean fresh) {

		if (adapter == null) {
			adapter = new SectionsPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
				@Override
				public void onPageSelected(int position) {
					invalidateOptionsMenu();
				}
	
				@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override public void onPageScrollStateChanged(int arg0) {}
	
	
			});
		}
		else {
			// restore
			pager.setAdapter(adapter);
		}

		pager.setChildId(R.id.imagePager);

		// The activity itself handles page changes, to update the menu and check whether more
		// results should load.
		pager.setOnPageChangeListener(this);

		invalidateOptionsMenu();

		if (mode == exposeMode.result) {
			Tools.setActionBarTitleForResult(this, mode);
		} else {
			if (mode == exposeMode.lastContacted) getActionBar().setTitle("Zuletzt kontaktiert");
			if (mode == exposeMode.lastViewed) getActionBar().setTitle("Zuletzt angesehen");
			if (mode == exposeMode.merkzettel) getActionBar().setTitle("Merkzettel");
		}

		if (fresh) {
			pager.setCurrentItem(getIntent().getExtras().getInt("initPos"));
		}
	}

	@Override
	public void onPageSelected(int pos) {
		invalidateOptionsMenu();
		checkLoadMore(pos);
	}

	private void checkLoadMore(int pos) {

		if (mode == exposeMode.result) {
			// The reserve is the number of loaded items minus the selected position. For example,
			// with 20 loaded items and page 17 selected the reserve is 3, and a search runs if 3
			// is below the threshold.
			int reserve = Store.currentResult.getItems().size() - pos;
			Log.d("ZZZ", "Viewpager RESERVE: " + reserve);

			if (reserve < Settings.EXPOSEPAGER_LOADMORE_THRESHOLD) {
				Store.search(false);
			}
		}
	}

	@Override public void onPageScrolled(int pos, float arg1, int arg2) {}
	@Override public void onPageScrollStateChanged(int arg0) {}


	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Holds the page fragments currently in use by position. instantiateItem adds both new and
		 * restored fragments, and destroyItem removes them, so getRegisteredFragment returns null
		 * for pages that are not currently held.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Any mode other than the three list modes falls back to the current search result.
			return mode == exposeMode.merkzettel ? FavItems.getFavsCopy().size() :
				mode == exposeMode.lastViewed ? LastViewedItems.getLastViewedCopy().size() :
					mode == exposeMode.lastContacted ? ContactedItems.getContactedCopy().size() :
						Store.currentResult.getItems().size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}	

		@Override
		public Fragment getItem(int i) {
			ExposeFragment fragment = new ExposeFragment();
			fragment.setHasOptionsMenu(true);
			Bundle args = new Bundle();
			Item item;
			if (mode == exposeMode.merkzettel)
			{
				item = FavItems.getItem(i);
				fragment.setMode(ExposeFragment.modeenum.merkzettelmode);
			}
			else if (mode == exposeMode.lastViewed)
			{
				item = LastViewedItems.getItem(i);
				fragment.setMode(ExposeFragment.modeenum.lastviewedmode);
			}
			else if (mode == exposeMode.lastContacted)
			{
				// Last-contacted items are read from the copied list, while favourites and last
				// viewed use their own getItem lookups.
				item = ContactedItems.getContactedCopy().get(i);
				fragment.setMode(ExposeFragment.modeenum.lastcontactedmode);
			}
			else
			{
				item = Store.currentResult.getItems().get(i);
			}

			args.putSerializable("item", item);
			// Each page asks its fragment to add the item to the last-viewed list.
			args.putBoolean("addToViewedItems", true);
			fragment.setArguments(args);
			fragment.setRetainInstance(false);
			fragment.setHasOptionsMenu(true);

			registeredFragments.put(i, fragment);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}
	}
	
}
