/*
 * Hosts a two-page ViewPager for the last-contacted list in a two-pane layout: page 0 is an
 * ExposeFragment in lastcontactedmode and page 1 a TwoPaneLastContactedMapFragment. Selections
 * arrive as EventBus events from the list (ItemLastContactedSelectedEvent) or from map markers
 * (TwopaneLastContactedMarkerSelectedEvent). Each one stores the item in currentItem, enables the
 * expose tab and refreshes the options menu. While the map page is showing, the expose update is
 * put off by setting refreshAdapterOnNextTabSwitch; otherwise the expose gets the item at once.
 * The nested adapter keeps exposeFragment pointing at the page-0 fragment the child
 * FragmentManager actually uses.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.ItemLastContactedSelectedEvent;
import de.quamenia.android.wgapp.events.TwoPaneSwitchToExposeEvent;
import de.quamenia.android.wgapp.events.TwopaneLastContactedMarkerSelectedEvent;

import roboguice.inject.InjectView;

/**
 * Fragment containing detail view for the clicked item. There are two tabs, expose content and map. 
 * This is the outer fragment containing the view pager.
 * The content fragments are instantiated from here.
 */
public class TwoPaneLastContactedFragment extends BaseTwoPaneFragment {

	@InjectView(R.id.tabIndicator) TabPageIndicator indicator;
	SectionsPagerAdapter adapter;

	/**
	 * True until the first onViewCreated, so the pager opens on the map page only the first time a
	 * view is built for this instance.
	 */
	boolean fresh = true;
	
	/**
	 * Posted by the map's info window click. When posted from the main thread, the event is
	 * delivered synchronously, so posting to the pager queues the switch until the map's click
	 * callback has returned.
	 */
	@Override
	public void onEventMainThread(TwoPaneSwitchToExposeEvent e) {
		//defer to the next loop cycle
		pager.post(new Runnable() {
			@Override
			public void run() {
				// The item is handed over before the page change, so the expose already holds
				// currentItem when it becomes visible. This also covers the case where
				// itemSelected only set the refresh flag because the map was showing.
				exposeFragment.setItem(currentItem);
				pager.setCurrentItem(0);				
			}
		});
		
	}

	/**
	 * The same list event also reaches TwoPaneLastContactedMapFragment, which highlights the
	 * position on the map, so both panes follow one selection.
	 */
	public void onEventMainThread(ItemLastContactedSelectedEvent e) {		
		currentItem = e.getItem();
		itemSelected();
		// Tab 0 is deactivated in onViewCreated while nothing is selected; a selection activates
		// it again.
		indicator.activateTab(0);
		getActivity().invalidateOptionsMenu();
	}
	

	/**
	 * Posted by marker taps on the map page and handled exactly like a list selection.
	 */
	public void onEventMainThread(TwopaneLastContactedMarkerSelectedEvent e) {
		Log.d("OEM","C1");
		currentItem = e.getItem();
		itemSelected();
		indicator.activateTab(0);
		getActivity().invalidateOptionsMenu();
	}
		
	//called at beginning of fragment creation
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	final Bundle savedInstanceState) {
		// Inflated through the activity's inflater with no parent; the view is also kept in the
		// inherited layout field.
		layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_twopane, null);
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new adapter is built on each view creation because the pager view is new. It uses the
		// child FragmentManager, so the page fragments belong to this fragment and are found again
		// by tag.
		adapter = new SectionsPagerAdapter(getChildFragmentManager());
		
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

		// The listener goes on the indicator, not the pager, because setViewPager makes the
		// indicator the pager's listener and the indicator forwards page changes.
		indicator.setOnPageChangeListener(pageChangedListener);

		// First creation: fresh is true, the pager moves to page 1 (map), then fresh becomes
		// false. A later onViewCreated on the same instance leaves the page to the pager.
		if(fresh)
			pager.setCurrentItem(1);
		fresh = false;
		Log.d("TZG","CI null? "+(currentItem==null));
		if(currentItem == null)
			indicator.deactivateTab(0);
	}
	
	
	/**
	 * Routes a new currentItem. With page 1 current, only refreshAdapterOnNextTabSwitch is set and
	 * the expose is not touched. On page 0 the visible expose gets the item at once. Example: map
	 * showing, marker tapped → flag true, exposeFragment unchanged.
	 */
	private void itemSelected() {
		if(pager.getCurrentItem()==1)
			refreshAdapterOnNextTabSwitch = true;
		else {
			exposeFragment.setItem(currentItem);
		}	
	}

	/**
	 * Fixed two-page adapter; getItem and instantiateItem write the outer fragment's
	 * exposeFragment field.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged treat every page as removed, so destroyItem
			// and instantiateItem run again for both pages.
			return POSITION_NONE;
		};

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 gets the map title.
			return position == 0 ? "Expose" : "Karte";
		}
	
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already held by the child FragmentManager under this
			// page's tag and calls getItem only when there is none. Re-reading exposeFragment here
			// keeps it current for restored fragments as well as new ones.
			Object fragment = super.instantiateItem(container, position);
	
			if(fragment instanceof ExposeFragment) {
				exposeFragment = (ExposeFragment)fragment;
				getActivity().invalidateOptionsMenu();
			}
			return fragment;
		}

		/** Position 0 is the expose, position 1 the map. */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			
			// The mode is set only on newly created expose fragments; instantiateItem does not set
			// it.
			if(position == 0) {
				exposeFragment = new ExposeFragment();
				exposeFragment.setMode(ExposeFragment.modeenum.lastcontactedmode);
				getActivity().invalidateOptionsMenu();
				
				fragment = exposeFragment;
			}
			else {
				fragment =  new TwoPaneLastContactedMapFragment();
				getActivity().invalidateOptionsMenu();
			}
			return fragment;
		}
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Defers entirely to FragmentPagerAdapter, which detaches the fragment rather than
			// removing it.
			super.destroyItem(container, position, object);
		}
		

    }


}
