/*
 * Hosts a two-page pager, an ExposeFragment for the chosen item and a results map, and tracks the
 * inherited currentItem. Item choices arrive as EventBus events from the list and from map
 * markers. Each one stores the item, then either pushes it into the expose page or, while the map
 * page shows, only sets refreshAdapterOnNextTabSwitch. The adapter keeps exposeFragment pointing
 * at the live expose page.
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

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.events.CloseContactViewEvent;
import de.quamenia.android.wgapp.events.ItemSelectedEvent;
import de.quamenia.android.wgapp.events.TwopaneMarkerSelectedEvent;

import roboguice.inject.InjectView;

public class TwoPaneResultFragment extends BaseTwoPaneFragment {

	@InjectView(R.id.tabIndicator) TabPageIndicator indicator;
	@InjectView(R.id.tabPager) ViewPager          pager;

	SectionsPagerAdapter                          adapter;
	boolean                                       fresh = true;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable takes a Serializable, so the item type must be one for this to compile.
		outState.putSerializable("currentItem", currentItem);
		outState.putBoolean("refreshAdapterOnNextTabSwitch", refreshAdapterOnNextTabSwitch);
	}

	public void onEventMainThread(ItemSelectedEvent e) {
		this.currentItem = e.getItem();
		itemSelected();
	}

	public void onEventMainThread(TwopaneMarkerSelectedEvent e) {
		this.currentItem = e.getItem();
		itemSelected();
		// This reads the same pager position as itemSelected did, and a marker tap on the map page
		// also asks for the contact view to close.
		if (pager.getCurrentItem() == 1) {
			EventBus.getDefault().post(new CloseContactViewEvent());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so layout attributes on the root of
		// fragment_twopane are ignored; the view is also kept in layout.
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_twopane, null);
		this.layout = v;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new SectionsPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(pageChangedListener);

		// fresh belongs to this instance, so only the first view this fragment creates opens on
		// the map page.
		if (fresh) pager.setCurrentItem(1);
		fresh = false;

		if (currentItem == null) indicator.deactivateTab(0);
	}

	private void itemSelected() {
		// While the map page shows, setItem is skipped and the flag marks the expose page for a
		// later refresh.
		if (pager.getCurrentItem() == 1) {
			refreshAdapterOnNextTabSwitch = true;
		} else {
			exposeFragment.setItem(currentItem);
		}
		indicator.activateTab(0);
		getActivity().invalidateOptionsMenu();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager re-create every page on notifyDataSetChanged instead
			// of keeping them.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "Expose" : "Karte";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter reuses a fragment already held by the FragmentManager and calls
			// getItem only when none exists, so exposeFragment is also set here, for example after
			// a restore.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment instanceof ExposeFragment) {
				exposeFragment = (ExposeFragment) fragment;
				getActivity().invalidateOptionsMenu();
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0) {
				exposeFragment = new ExposeFragment();
				Bundle args = new Bundle();
				args.putBoolean("addToViewedItems", true);
				args.putBoolean("hasMenu", false);
				exposeFragment.setArguments(args);
				getActivity().invalidateOptionsMenu();
				return exposeFragment;
			} else {
				Fragment fragment = new TwoPaneResultMapFragment();
				getActivity().invalidateOptionsMenu();
				return fragment;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

}
