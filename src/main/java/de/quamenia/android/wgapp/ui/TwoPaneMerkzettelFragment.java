/*
 * Outer two-pane fragment for the Merkzettel list: a ViewPager with an ExposeFragment in
 * merkzettelmode on page 0 and a TwoPaneMerkzettelMapFragment on page 1.
 * MerkzettelItemSelectedEvent from the list and TwopaneMerkzettelMarkerSelectedEvent from map
 * markers both set currentItem and call itemSelected. itemSelected either flags a refresh (map
 * showing) or updates the expose, then enables the expose tab and refreshes the options menu. The
 * adapter keeps exposeFragment aligned with the page-0 fragment in the child FragmentManager.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.events.MerkzettelItemSelectedEvent;
import de.quamenia.android.wgapp.events.TwopaneMerkzettelMarkerSelectedEvent;

import roboguice.inject.InjectView;

/**
 * Fragment containing detail view for the clicked item. There are two tabs, expose content and map. 
 * This is the outer fragment containing the view pager.
 * The content fragments are instantiated from here.
 */
public class TwoPaneMerkzettelFragment extends BaseTwoPaneFragment {
	
	/**
	 * Declared here with its own injection from R.id.tabPager; each use of pager in this class
	 * refers to this field.
	 */
	@InjectView(R.id.tabPager) ViewPager pager;
	@InjectView(R.id.tabIndicator) TabPageIndicator indicator;
	SectionsPagerAdapter adapter;

	/**
	 * True until the first onViewCreated; decides whether the pager starts on the map page.
	 */
	boolean fresh = true;
	
	/**
	 * Both handlers only set currentItem, because itemSelected also activates the tab and
	 * invalidates the menu.
	 */
	public void onEventMainThread(MerkzettelItemSelectedEvent e) {		
		currentItem = e.getItem();
		itemSelected();
	}
	

	public void onEventMainThread(TwopaneMerkzettelMarkerSelectedEvent e) {	
		currentItem = e.getItem();
		itemSelected();
	}
		
	//called at beginning of fragment creation
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	final Bundle savedInstanceState) {
		layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_twopane, null);
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new SectionsPagerAdapter(getChildFragmentManager());
		
		// The pager gets a new adapter on each view build; the child FragmentManager lets
		// FragmentPagerAdapter reuse existing page fragments by tag.
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(pageChangedListener);

		// First build: page 1 (map) is shown and fresh turns false; later builds skip this.
		if(fresh)
			pager.setCurrentItem(1);
		fresh = false;
		
		// The expose tab stays inactive until itemSelected activates it.
		if(currentItem == null)
			indicator.deactivateTab(0);
	}
	
	
	/**
	 * Page 1 current → only refreshAdapterOnNextTabSwitch is set. Page 0 current → the expose
	 * shows currentItem now. Both paths then continue below.
	 */
	private void itemSelected() {
		if(pager.getCurrentItem()==1)
			refreshAdapterOnNextTabSwitch = true;
		else {
			exposeFragment.setItem(currentItem);
		}	
		// Tab activation and the menu refresh run for every selection, whichever page is showing.
		indicator.activateTab(0);
		getActivity().invalidateOptionsMenu();
	}
	

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// notifyDataSetChanged therefore reruns destroyItem and instantiateItem for both
			// pages.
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
			// super returns the existing fragment for this position from the child
			// FragmentManager, calling getItem only if none exists, so exposeFragment tracks
			// restored fragments too.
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
			
			if(position == 0) {
				exposeFragment = new ExposeFragment();
				// Applied only to newly created expose fragments.
				exposeFragment.setMode(ExposeFragment.modeenum.merkzettelmode);
				getActivity().invalidateOptionsMenu();
				
				fragment = exposeFragment;
			}
			else {
				fragment =  new TwoPaneMerkzettelMapFragment();
				getActivity().invalidateOptionsMenu();
			}
			return fragment;
		}
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// FragmentPagerAdapter detaches the fragment here instead of removing it, so it can be
			// reattached later.
			super.destroyItem(container, position, object);
		}
		

    }

}
