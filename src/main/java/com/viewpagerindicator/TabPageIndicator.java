package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle; the current
 * one is underlined. A tab turned off by deactivateTab can be neither tapped nor swiped to until
 * activateTab turns it on again. Like CirclePageIndicator it is the pager's page change listener
 * and forwards every change to the listener set through setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_TEXT = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFF222222;
	private static final int COLOR_UNDERLINE = 0xFF33B5E5;

	private final LinearLayout tabLayout;
	private final Paint paint = new Paint();
	private final float density;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		paint.setColor(COLOR_UNDERLINE);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The pager must already have its adapter: the tabs are built from it here. */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A deactivated tab gets no taps; onPageSelected turns back any other way onto it.
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void activateTab(int index) {
		View tab = tabLayout.getChildAt(index);
		tab.setEnabled(true);
		tab.setAlpha(1f);
	}

	public void deactivateTab(int index) {
		View tab = tabLayout.getChildAt(index);
		tab.setEnabled(false);
		tab.setAlpha(0.3f);
	}

	private void selectTab(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setTextColor(i == index ? COLOR_SELECTED : COLOR_TEXT);
			tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
		}
		View tab = tabLayout.getChildAt(index);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = tabLayout.getChildAt(selectedIndex);
		if (tab != null) {
			float left = tabLayout.getLeft() + tab.getLeft();
			canvas.drawRect(left, getHeight() - 3 * density, left + tab.getWidth(), getHeight(), paint);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		if (!tabLayout.getChildAt(position).isEnabled()) {
			// Swiped onto a deactivated tab: back to the page shown before.
			post(new Runnable() {
				@Override
				public void run() {
					viewPager.setCurrentItem(selectedIndex);
				}
			});
			return;
		}
		selectTab(position);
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
