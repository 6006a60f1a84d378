package de.quamenia.android.wgapp.uielements;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose nested child pager (set by setChildId) scrolls first: a drag over the child
 * pages it, and only at the child's first or last page does this pager take the drag.
 */
public class MyViewPager extends ViewPager {

	/** 0 until set: no view has that id. */
	private int childId;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v.getId() == childId) {
			ViewPager child = (ViewPager) v;
			// dx > 0 drags towards the previous page, dx < 0 towards the next one.
			return dx > 0 ? child.getCurrentItem() > 0 : child.getCurrentItem() < child.getAdapter().getCount() - 1;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
