package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Dots for the pages of a ViewPager. setViewPager makes the indicator the pager's page change
 * listener; a listener set through setOnPageChangeListener hears every change from it.
 */
public class CirclePageIndicator extends MyCirclePageIndicator implements ViewPager.OnPageChangeListener {

	private ViewPager.OnPageChangeListener listener;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The pager must already have its adapter: the dots are counted from it here. */
	public void setViewPager(ViewPager pager) {
		pager.setOnPageChangeListener(this);
		setTotalCount(pager.getAdapter().getCount());
		setCurrentItem(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
