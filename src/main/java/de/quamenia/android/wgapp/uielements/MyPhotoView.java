package de.quamenia.android.wgapp.uielements;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for the gallery: pinch zooms (up to 4x), a drag pans the zoomed picture, a double tap
 * returns to the fitted picture. While zoomed it reports horizontal scrollability, so a ViewPager
 * around it pages only once the picture's edge is reached.
 */
public class MyPhotoView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float baseScale = 1f;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public MyPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!zoomed()) {
					return false;
				}
				matrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture starts fitted.
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Zoomed means drawn through the own matrix; the fitted picture uses FIT_CENTER, as the layout sets. */
	private boolean zoomed() {
		return getScaleType() == ScaleType.MATRIX;
	}

	private void zoomBy(float factor, float fx, float fy) {
		if (getDrawable() == null) {
			return;
		}
		if (!zoomed()) {
			// Starts from the matrix the fitted picture is drawn with.
			matrix.set(getImageMatrix());
			matrix.getValues(values);
			baseScale = values[Matrix.MSCALE_X];
			setScaleType(ScaleType.MATRIX);
		}
		matrix.getValues(values);
		float scale = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, values[Matrix.MSCALE_X] * factor));
		matrix.postScale(scale / values[Matrix.MSCALE_X], scale / values[Matrix.MSCALE_X], fx, fy);
		applyMatrix();
	}

	/** Keeps the picture covering the view (or centred where it is smaller) and shows it. */
	private void applyMatrix() {
		RectF r = imageRect();
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!zoomed()) {
			return false;
		}
		RectF r = imageRect();
		return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1) {
			// Keeps the pager from taking a pinch; pans are sorted out by canScrollHorizontally.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
