/*
 * Lists the last-viewed apartment items as rows of the shared wg_item layout, reading each
 * position from LastViewedItems.getLastViewedCopy(). getView binds the common fields through
 * MyBaseAdapter.setBasicValues and then installs its own favourite-button listener. That listener
 * plays the shared in or out animation and changes FavItems only when the animation ends.
 * Favourite and last-viewed change events redraw the list, because the base constructor registers
 * the adapter with EventBus.
 */
package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;
import de.quamenia.android.wgapp.model.Item;

public class LastViewedAdapter extends MyBaseAdapter {

	public LastViewedAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * EventBus calls this on the main thread; redrawing rebinds every visible row, so each
	 * favourite toggle matches FavItems again.
	 */
	public void onEventMainThread(FavsChangedEvent e) {
		notifyDataSetChanged();
	}

	public void onEventMainThread(LastViewedItemsChangedEvent e) {
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return LastViewedItems.getLastViewedCopy().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return LastViewedItems.getLastViewedCopy().size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Log.d("BUG", "selected: " + selection);
		// A recycled view without a holder tag is handled like a missing one and inflated afresh.
		if (convertView == null || convertView.getTag() == null) {

			convertView = inflater.inflate(R.layout.wg_item, null);
			holder = new ViewHolder();
			initViews(convertView, holder);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still carry the previous item's button animation; clearing it
			// stops that animation from playing on the new item.
			holder.favBtn.clearAnimation();
		}

		final Item item = LastViewedItems.getLastViewedCopy().get(position);

		if (ContactedItems.isThere(item.getGuid())) {
			holder.contacted.setVisibility(View.VISIBLE);
		} else {
			holder.contacted.setVisibility(View.GONE);
		}

		setBasicValues(convertView, position, item, holder);

		final boolean isFav = FavItems.contains(item.getGuid());

		holder.favBtn.setChecked(isFav);

		// setBasicValues already set a click listener on favBtn; this call replaces it, so only
		// this listener runs.
		holder.favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.d("CLI", "CLiekd");
				// isFav is captured at bind time, so the click's direction follows the state when
				// the row was last drawn, not the state at click time.
				if (isFav) {
					outAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									FavItems.removeFav(item.getGuid());
									Log.d("CLI", "Anim end");
								}
							});

					v.startAnimation(outAnimation);

				} else {
					inAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							FavItems.addFav(item);
							Log.d("CLI", "Anim end");
						}
					});

					v.startAnimation(inAnimation);
				}
			}
		});

		displayImage(Tools.convertPictureUrl(item.getThumbnailUrl()),
				holder.image, null);

		return convertView;
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Unlike the base version, this also redraws, so the selected background and the one-shot pop
	 * animation appear at once.
	 */
	public void setSelection(int position, boolean animateNext) {
		selection = position;
		this.animateNext = animateNext;
		notifyDataSetChanged();
	}

}
