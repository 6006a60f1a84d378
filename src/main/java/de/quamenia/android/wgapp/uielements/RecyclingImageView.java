package de.quamenia.android.wgapp.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView for pictures loaded by the ImageLoader: once the view leaves its window, a load still
 * running for it is cancelled, so a recycled view never receives a stale picture.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		ImageLoader.getInstance().cancelDisplayTask(this);
		super.onDetachedFromWindow();
	}
}
