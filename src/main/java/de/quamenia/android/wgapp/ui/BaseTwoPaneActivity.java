/*
 * Switches a row of list, map and contact panes between two layouts by swapping LinearLayout
 * weights, fading the map and contact panes in each time. openContact hides the list and gives the
 * contact pane weight 2; closeContact hides the contact pane and returns the list to weight 1.
 * Both record the state in contactViewOpen and post an event so fragments can react.
 */
package de.quamenia.android.wgapp.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.events.ContactViewHasBeenClosedEvent;
import de.quamenia.android.wgapp.events.ContactViewHasBeenOpenedEvent;
import de.quamenia.android.wgapp.model.Item;

public class BaseTwoPaneActivity extends BaseActivity {

	protected boolean contactViewOpen = false;

	/**
	 * Width 0 lets LinearLayout share space by weight: weight 0 collapses a pane, and big gets
	 * twice the share of small.
	 */
	LinearLayout.LayoutParams gone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);
	LinearLayout.LayoutParams small = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
	LinearLayout.LayoutParams big = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);

	protected void fadeIn(final View v) {
		v.setVisibility(View.INVISIBLE);
		final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is set visible only once the fade animation has finished.
				v.setVisibility(View.VISIBLE);
			}
		};
		fadeIn.setAnimationListener(al);
		v.startAnimation(fadeIn);
	}

	protected void openContact(Item item, Fragment list, Fragment map,
			ContactFragment cf) {
		fadeIn(map.getView());
		fadeIn(cf.getView());
		list.getView().setLayoutParams(gone);
		cf.getView().setLayoutParams(big);
		// A null item leaves the contact fragment showing its current item.
		if (item != null) {
			cf.setItem(item);
		}
		contactViewOpen = true;
		EventBus.getDefault().post(new ContactViewHasBeenOpenedEvent());
	}

	protected void closeContact(Fragment list, Fragment map,
			ContactFragment cf) {
		fadeIn(map.getView());
		fadeIn(cf.getView());

		cf.getView().setLayoutParams(gone);
		cf.setItem(null);
		list.getView().setLayoutParams(small);
		contactViewOpen = false;
		EventBus.getDefault().post(new ContactViewHasBeenClosedEvent());
	}

}
