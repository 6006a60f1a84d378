/*
 * Outer two-pane fragment for the last-viewed list: a ViewPager with an ExposeFragment on page 0
 * and a TwoPaneLastViewedMapFragment on page 1, driven by a tab indicator. List selections
 * (ItemLastViewedSelectedEvent) and marker taps (TwopaneLastViewedMarkerSelectedEvent) both store
 * the item in currentItem, enable the expose tab and refresh the options menu. With the map
 * showing, only refreshAdapterOnNextTabSwitch is set; otherwise the expose receives the item
 * directly. Unlike the last-contacted and Merkzettel variants, lastviewedmode is applied in
 * instantiateItem, so it reaches both new and restored expose fragments.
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
import de.quamenia.android.wgapp.events.ItemLastViewedSelectedEvent;
import de.quamenia.android.wgapp.events.TwopaneLastViewedMarkerSelectedEvent;

import roboguice.inject.InjectView;

/**
 * Fragment containing detail view for the clicked item. There are two tabs, expose content and map. 
 * This is the outer fragment containing the view pager.
 * The content fragments are instantiated from here.
 */
public class TwoPaneLastViewedFragment extends BaseTwoPaneFragment {

	@InjectView(R.id.tabIndicator) TabPageIndicator indicator;
	SectionsPagerAdapter adapter;

	/**
	 * Cleared after the first onViewCreated, so only the first view build opens the map page.
	 */
	boolean fresh = true;
	
	/**
	 * TwoPaneLastViewedMapFragment subscribes to this event too and highlights the list position
	 * on the map.
	 */
	public void onEventMainThread(ItemLastViewedSelectedEvent e) {		
		currentItem = e.getItem();
		itemSelected();
		indicator.activateTab(0);
		getActivity().invalidateOptionsMenu();
	}
	

	/**
	 * Posted by marker taps in TwoPaneLastViewedMapFragment; handled the same way as a list
	 * selection.
	 */
	public void onEventMainThread(TwopaneLastViewedMarkerSelectedEvent e) {	
		currentItem = e.getItem();
		itemSelected();
		indicator.activateTab(0);
		getActivity().invalidateOptionsMenu();
	}
		
	//called at beginning of fragment creation
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	final Bundle savedInstanceState) {
		// Inflated without a parent through the activity's inflater; also stored in the inherited
		// layout field.
		layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_twopane, null);
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The child FragmentManager owns the page fragments, so FragmentPagerAdapter finds them
		// again by tag when the view is rebuilt.
		adapter = new SectionsPagerAdapter(getChildFragmentManager());
		
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

		// Set on the indicator because setViewPager makes the indicator the pager's own listener,
		// which then forwards changes.
		indicator.setOnPageChangeListener(pageChangedListener);

		// Only the first view build jumps to page 1 (map); fresh is false afterwards.
		if(fresh)
			pager.setCurrentItem(1);
		fresh = false;
		
		// Keeps the expose tab inactive until one of the selection handlers activates it.
		if(currentItem == null)
			indicator.deactivateTab(0);
		
	}
	
	
	/**
	 * On page 1 the expose is left alone and only the refresh flag is set. On page 0 the expose is
	 * updated immediately. Example: list tap while the expose is showing → setItem runs now.
	 */
	private void itemSelected() {
		if(pager.getCurrentItem()==1)
			refreshAdapterOnNextTabSwitch = true;
		else {
			exposeFragment.setItem(currentItem);
		}	
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// With this, notifyDataSetChanged reruns destroyItem and instantiateItem for both
			// pages instead of keeping them in place.
			return POSITION_NONE; //always assume view changed
		};

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "Expose" : "Karte";
		}
	
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the fragment the child FragmentManager already holds for this position, or
			// one from getItem if none exists.
			Object fragment = super.instantiateItem(container, position);
	
			if(fragment instanceof ExposeFragment) {
				exposeFragment = (ExposeFragment)fragment;
				// Runs for both restored and newly created expose fragments, so each one ends up
				// in lastviewedmode.
				exposeFragment.setMode(ExposeFragment.modeenum.lastviewedmode);
				getActivity().invalidateOptionsMenu();
			}
			return fragment;
		}

		/** Position 0 is the expose, position 1 the map. */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			
			if(position == 0) {
				// No mode is set here; instantiateItem sets it right after this fragment is
				// returned through super.
				exposeFragment = new ExposeFragment();
				getActivity().invalidateOptionsMenu();
				
				fragment = exposeFragment;
			}
			else {
				fragment =  new TwoPaneLastViewedMapFragment();
				getActivity().invalidateOptionsMenu();
			}
			return fragment;
		}
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		

    }


}
