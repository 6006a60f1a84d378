/*
 * Holds the row-binding logic shared by the apartment list adapters: the wg_item view holder, text
 * and image binding, the favourite toggle with its animations, and the selection highlight. The
 * constructor loads three animations and registers the instance with EventBus. From then on,
 * subclasses' onEventMainThread handlers receive events until destroy() unregisters the instance;
 * reregister() reverses that. Subclasses inflate wg_item, fill a ViewHolder via initViews and
 * store it as the view tag, then call setBasicValues each time a row is drawn.
 */
package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.CheckableImageButton;
import de.quamenia.android.wgapp.uielements.RecyclingImageView;
import de.quamenia.android.wgapp.uielements.UndoPopup;

public abstract class MyBaseAdapter extends BaseAdapter {

	Context ctx;
	/**
	 * -1 means no selection; while it stays -1, setBasicValues leaves row backgrounds untouched.
	 */
	protected int selection = -1;
	Animation inAnimation;
	Animation outAnimation;
	Animation popAnimation;
	/**
	 * One-shot flag: the next bind of the selected row plays popAnimation and then clears the
	 * flag.
	 */
	boolean animateNext = false;
	LayoutInflater inflater;
	/**
	 * Kept so destroy() can dismiss the latest popup; each new removal with undo replaces the
	 * reference.
	 */
	UndoPopup undoPop;

	public MyBaseAdapter(Context ctx) {

		this.ctx = ctx;

		inflater = LayoutInflater.from(ctx);
		inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.scaleup);
		outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.scaledown);
		popAnimation = AnimationUtils.loadAnimation(ctx, R.anim.slide_right_in);
		EventBus.getDefault().register(this);
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Does not redraw; the new selection shows at the next bind.
	 */
	public void setSelection(int position, boolean animateNext) {
		selection = position;
		this.animateNext = animateNext;
	}

	protected void displayImage(final String url, final RecyclingImageView iv,
			final RelativeLayout root) {

		// URLs containing "nopicthumb" get the local no_image drawable instead of a load through
		// ImageLoader.
		if (url.contains("nopicthumb")) {
			iv.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.no_image));

		} else {
			ImageLoader.getInstance().displayImage(url, iv);
		}
	}

	public void destroy() {
		EventBus.getDefault().unregister(this);
		if (undoPop != null) {
			undoPop.dismiss();
			Log.d("UND", "Dismissing");
		}
	}

	public void reregister() {
		EventBus.getDefault().register(this);
	}

	/**
	 * parentViewGroup is null here, and it is read only when useMerkzettelUndopop is true.
	 */
	protected void setBasicValues(final View convertView, final int position,
			final Item item, final ViewHolder holder) {
		setBasicValues(convertView, position, item, holder, false, null);
	}

	/**
	 * priceText must contain ": ", otherwise substring throws. Example: "Kaltmiete: 400 €" gives
	 * "Kaltmiete zzgl. NK".
	 */
	private String getPriceTypeText(final String priceText) {
		final int colonIndex = priceText.indexOf(": ");
		String s = priceText.substring(0, colonIndex);
		if (s.contains("Kalt")) {
			s += " zzgl. NK";
		}
		return s;

	}

	protected void setBasicValues(final View convertView, final int position,
			final Item item, final ViewHolder holder,
			final boolean useMerkzettelUndopop, final ViewGroup parentViewGroup) {
		Log.d("SEL", "Selection: " + selection);
		holder.title.setText(item.getTitle());
		holder.city.setText(item.getStadtteil());
		holder.price.setText(item.getPriceString());
		holder.pricetext.setText(getPriceTypeText(item.getPriceValues()
				.getPriceText()));

		// TODO Fix with some nice string instead of "Anfrage"
		final String areatext =
		item.getLivingAreaString().contains("Anfrage") ? ""
				: item.getLivingAreaString();

		holder.area.setText(areatext);

		// isFav is read once here and captured by the listener, which takes the removal or the
		// adding path from it.
		final boolean isFav = FavItems.contains(item.getGuid());

		holder.favBtn.setChecked(isFav);

		if (ContactedItems.isThere(item.getGuid())) {
			holder.contacted.setVisibility(View.VISIBLE);
		} else {
			holder.contacted.setVisibility(View.GONE);
		}

		// Set Favorite Toggle Button
		holder.favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each click gets its own animation, so a click on another row keeps this one's
				// listener.
				if (isFav) {
					outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.scaledown);
					outAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(
										final Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										final Animation animation) {
								}

								@Override
								public void onAnimationEnd(
										final Animation animation) {
									// The favourite changes only after the out animation ends, not
									// at the click itself.
									FavItems.removeFav(item.getGuid());

									if (useMerkzettelUndopop) {
										// parentViewGroup must contain a view with id R.id.root;
										// the popup is anchored there.
										undoPop = new UndoPopup(
												parentViewGroup
														.findViewById(R.id.root),
												"WG von Merkzettel gelöscht");
										undoPop.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(final View v) {
												FavItems.undo();
											}
										});
										undoPop.show();
									}
								}
							});

					v.startAnimation(outAnimation);

				} else {
					inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.scaleup);
					inAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(final Animation animation) {
						}

						@Override
						public void onAnimationRepeat(final Animation animation) {
						}

						@Override
						public void onAnimationEnd(final Animation animation) {
							FavItems.addFav(item);
						}
					});

					v.startAnimation(inAnimation);
				}
			}
		});

		// Backgrounds are set only while a selection exists; with -1, a recycled row keeps
		// whatever background it had.
		if (selection > -1) {
			if (position == selection) {
				holder.background1
				.setBackgroundResource(R.drawable.gradient_down_selector_indicate);
				if (animateNext) {
					// Clearing the flag right after starting the animation stops later rebinds of
					// the same row from replaying the pop.
					convertView.startAnimation(popAnimation);
					animateNext = false;
				}

			} else {
				holder.background1
				.setBackgroundResource(R.drawable.gradient_down_selector);
			}
		}

		displayImage(Tools.convertPictureUrl(item.getThumbnailUrl()),
				holder.image, null);
	}

	/**
	 * Looks up the row's child views once per inflate, so later binds reuse them from the holder
	 * instead of searching again.
	 */
	protected void initViews(final View convertView, final ViewHolder holder) {
		holder.title = (TextView) convertView.findViewById(R.id.title);

		holder.city = (TextView) convertView.findViewById(R.id.city);

		holder.price = (TextView) convertView.findViewById(R.id.pricevalue);
		holder.pricetext = (TextView) convertView.findViewById(R.id.pricetext);

		holder.area = (TextView) convertView.findViewById(R.id.areavalue);
		holder.image = (RecyclingImageView) convertView
				.findViewById(R.id.imageView);
		holder.newPic = (RecyclingImageView) convertView.findViewById(R.id.newp);
		holder.contacted = (ImageView) convertView.findViewById(R.id.contacted);
		holder.content = (ViewGroup) convertView.findViewById(R.id.content);
		holder.favBtn = (CheckableImageButton) convertView
				.findViewById(R.id.favbtn);
		holder.root = (ViewGroup) convertView.findViewById(R.id.root);

		holder.background1 = convertView.findViewById(R.id.background1);
	}

	/**
	 * Cached child views of one wg_item row, stored as that row's tag.
	 */
	protected static class ViewHolder {

		TextView title;
		TextView city;
		ViewGroup content;
		TextView price;
		TextView pricetext;
		TextView area;
		RecyclingImageView image;
		View background1;
		ImageView newPic;
		ProgressBar progressBar;
		CheckableImageButton favBtn;
		ImageView contacted;
		ViewGroup root;
	}
}
