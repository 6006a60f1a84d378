/*
 * Shows a full-screen image gallery. The ImageList and the start index come from the intent, and
 * the XXL image of each entry is paged in a ViewPager with a circle indicator. A PictureInfoPopup
 * with the picture count, current position and description is rebuilt on every page change and
 * dismissed in onDestroy.
 */
package de.quamenia.android.wgapp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.model.ImageList;
import de.quamenia.android.wgapp.uielements.PictureInfoPopup;

import roboguice.inject.InjectView;

@SuppressLint("ShowToast")
public class GalleryActivity extends BaseActivity {

	SectionsPagerAdapter pagerAdapter;
	ImageList imageList;
	PictureInfoPopup pictureInfoPopup;
	@InjectView(R.id.indicator) CirclePageIndicator circlePageIndicator;
	@InjectView(R.id.imagePager) ViewPager viewPager;
	@InjectView(R.id.root) ViewGroup root;
	@InjectView(R.id.pictitle) TextView titleTv;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pictureInfoPopup != null)
		{
			pictureInfoPopup.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);
		setupDrawer();

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		imageList = (ImageList) getIntent().getSerializableExtra("imageList");
		// startindex must be a valid index into the image list, because the title below reads that
		// entry directly.
		final int startindex = getIntent().getIntExtra("startindex", 0);
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(startindex);

		Log.d("SSV","onCreate, startindex: "+startindex);
		// The first popup appears only on first creation, not after the activity is recreated. It
		// is posted to the root view so that it opens after the current layout pass.
		if (savedInstanceState == null){
			Runnable r = new Runnable() {
				@Override
				public void run() {
					showInfoPop(startindex, "Create");
				}
			};
			root.post(r);
		}


		// The text view keeps the start picture's description and is not updated when the page
		// changes; only the popup shows the current picture's title.
		titleTv.setText(imageList.getImages().get(startindex).getDescription());

		circlePageIndicator.setViewPager(viewPager);
		// The listener is set on the indicator, which receives the pager's page changes once it is
		// bound by setViewPager.
		circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				showInfoPop(pos, "VPI");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

	}
	
	/**
	 * Any earlier popup is dismissed before a new one is built for the page at pos, so only one is
	 * open at a time. Showing it is posted to the root view so the popup opens after the current
	 * pass. caller is used only for logging.
	 */
	private void showInfoPop(int pos, String caller){
		Log.d("POP", caller);
		if (pictureInfoPopup != null){
			pictureInfoPopup.dismiss();
		}
		
		pictureInfoPopup = new PictureInfoPopup(root, "");
		pictureInfoPopup.setIndicatorTotalCount(imageList.getImages().size());
		pictureInfoPopup.setIndicatorCurrentItem(pos);
		pictureInfoPopup.setPicTitle(imageList.getImages().get(pos).getDescription());
		Runnable r = new Runnable() {
			@Override
			public void run() {
				pictureInfoPopup.show();
			}
		};
		root.post(r);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
		case android.R.id.home:
			// Diese ID ist die ID fuer den Button dieser App:
			finish();
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			PictureFragment fragment = new PictureFragment();
			// Each page fragment is retained across configuration changes and loads the XXL image
			// URL of its entry.
			fragment.setRetainInstance(true);
			fragment.setUri(imageList.getImages().get(position).getXxlUrl());
			return fragment;
		}

		@Override
		public int getCount() {
			return imageList.getImages().size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles; the popup shows the descriptions instead.
			return "";
		}
	}
}
