/*
 * A self-dismissing popup near the bottom of the anchor's window that shows a picture title and a
 * circle page indicator. show places it and queues a message. Three seconds later the Handler
 * fades the content out on API 14 and above and then dismisses it, or dismisses it at once on
 * older versions. The count and current-item setters keep their fields and the indicator in step.
 */
package de.quamenia.android.wgapp.uielements;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.viewpagerindicator.MyCirclePageIndicator;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;

/**
 * NewApi is suppressed because the newer calls are guarded by SDK_INT checks.
 */
@SuppressLint("NewApi")
public class PictureInfoPopup extends PopupWindow {

	private int indicatorTotalCount             = 0;
	private int indicatorCurrentItem            = 0;

	private View.OnClickListener mOnClickListener;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the popup, so the popup
	 * has to be constructed on the UI thread.
	 */
	private Handler mHandler                    = new Handler() {
													@Override
													public void handleMessage(Message msg) {
														if (Build.VERSION.SDK_INT >= 14) {
															getContentView().animate().alpha(0).setListener(new Animator.AnimatorListener() {

																@Override
																public void onAnimationStart(Animator arg0) {
																}

																@Override
																public void onAnimationEnd(Animator arg0) {
																	// The popup may already be gone, for example after
																	// an outside touch, so dismiss runs only while it is
																	// showing.
																	if (isShowing()) {
																		dismiss();
																	}
																}

																@Override
																public void onAnimationCancel(Animator arg0) {
																}

																@Override
																public void onAnimationRepeat(Animator arg0) {
																}
															});
														} else {
															if (isShowing()) {
																dismiss();
															}
														}
													}
												};

	private View                        mAnchor;

	MyCirclePageIndicator               ci;
	TextView                            pictitle;

	public PictureInfoPopup(View anchor, CharSequence description) {
		super(anchor.getContext());
		mAnchor = anchor;
		setOutsideTouchable(true);
		if (Build.VERSION.SDK_INT >= 11) {
			setSplitTouchEnabled(true);
		}
		// PopupWindow needs a background drawable to handle touches outside it, and
		// setOutsideTouchable relies on that.
		setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
		View layout = inflater.inflate(R.layout.picinfo, null);

		setContentView(layout);

		ci = (MyCirclePageIndicator) layout.findViewById(R.id.indicator);
		pictitle = (TextView) layout.findViewById(R.id.pictitle);

		Log.d("INI", "in PIP, cu: " + indicatorCurrentItem + " tot: " + indicatorTotalCount);

		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setPicTitle(String text) {
		pictitle.setText(text);
	}

	public void show() {
		// The y offset is 16 dp converted to pixels: at density 2.0 it lifts the popup 32 px above
		// the bottom.
		showAtLocation(mAnchor, Gravity.BOTTOM, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mAnchor.getResources().getDisplayMetrics()));
		update(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Each call to show queues its own dismissal 3000 ms later.
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * Stores a click listener; it is not attached to any view.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	public int getIndicatorTotalCount() {
		return indicatorTotalCount;
	}

	public void setIndicatorTotalCount(int indicatorTotalCount) {
		this.indicatorTotalCount = indicatorTotalCount;
		ci.setTotalCount(indicatorTotalCount);
	}

	public int getIndicatorCurrentItem() {
		return indicatorCurrentItem;
	}

	public void setIndicatorCurrentItem(int indicatorCurrentItem) {
		ci.setCurrentItem(indicatorCurrentItem);
		this.indicatorCurrentItem = indicatorCurrentItem;
	}
}
