/*
 * Draws one dot per page in a row and fills the dot at currentItem. Callers push the state through
 * setTotalCount and setCurrentItem, and both trigger a redraw. A change of count also triggers a
 * new measure, because the measured width depends on it. The radius is fixed at construction from
 * the screen density and sizes both the dots and the spacing between them.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one filled. Count and current page are set directly
 * (setTotalCount, setCurrentItem), without a ViewPager.
 */
public class MyCirclePageIndicator extends View {

	private static final int COLOR_PAGE = 0x88FFFFFF;
	private static final int COLOR_STROKE = 0xFF888888;
	private static final int COLOR_CURRENT = 0xFFFFFFFF;

	private int totalCount;
	private int currentItem;
	/**
	 * Four density-independent pixels in screen pixels, e.g. 8 px at density 2; the outline stroke
	 * is a quarter of it.
	 */
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(radius / 4);
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		// The measured width grows with the count, so layout must run again, not just drawing.
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		// The size does not change, so a redraw is enough; a value outside 0..totalCount-1 leaves
		// every dot unfilled.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The row spans (n-1)*4r between centres plus r on each side, i.e. (4n-2)r, plus r/2 for
		// the stroke; max keeps zero dots at 0. With 3 dots and r=8: (12-2)*8+4 = 84 px plus
		// padding.
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(Math.max(0, totalCount * 4 - 2) * radius + radius / 2);
		// One diameter plus the same r/2 stroke allowance.
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius + radius / 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots sit 4 radii apart, centred in the view.
		float step = 4 * radius;
		// Distance from the first centre to the last; with no dots it is negative, but the loop
		// below then draws nothing.
		float rowWidth = (totalCount - 1) * step;
		// x of the first dot's centre, chosen so the row sits centred in the padded area.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < totalCount; i++) {
			float cx = left + i * step;
			// The one Paint is shared between fill and outline, so style and colour are set again
			// for each circle.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(i == currentItem ? COLOR_CURRENT : COLOR_PAGE);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(COLOR_STROKE);
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
