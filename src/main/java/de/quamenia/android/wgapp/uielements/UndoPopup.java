/*
 * A 320 by 48 dp undo bar shown near the bottom of the anchor's window, with a description and an
 * undo button. Tapping the button forwards the click to the listener set by setOnClickListener, if
 * there is one, and then dismisses the bar. Otherwise show queues a fade-out and dismissal after
 * four seconds, handled as in PictureInfoPopup.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import de.quamenia.android.wgapp.R;

@SuppressLint("NewApi")
public class UndoPopup extends PopupWindow {

	private View.OnClickListener mOnClickListener;

	private Handler              mHandler = new Handler() {
												@Override
												public void handleMessage(Message msg) {
													if (Build.VERSION.SDK_INT >= 14) {
														getContentView().animate().alpha(0).setListener(new Animator.AnimatorListener() {

															@Override
															public void onAnimationStart(Animator arg0) {
															}

															@Override
															public void onAnimationEnd(Animator arg0) {
																// A tap on undo may already have dismissed the bar,
																// so the timed path dismisses only while it is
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

	private View                 mAnchor;

	public UndoPopup(View anchor, CharSequence description) {
		super(anchor.getContext());
		mAnchor = anchor;
		// A focusable popup takes input focus, so key events such as Back go to it.
		setFocusable(true);
		if (Build.VERSION.SDK_INT >= 11) {
			setSplitTouchEnabled(true);
		}
		setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
		View layout = inflater.inflate(R.layout.undo_bar, null);

		setContentView(layout);

		TextView descriptionview = (TextView) layout.findViewById(R.id.undo_descriptionview);
		descriptionview.setText(description);

		// Sizes are converted from dp and truncated to int: at density 1.5 that gives 480 by 72
		// px.
		setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mAnchor.getResources().getDisplayMetrics()));
		setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mAnchor.getResources().getDisplayMetrics()));

		View undo = layout.findViewById(R.id.undo_button);
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it can be set after construction or after
				// show; dismiss runs even when none is set.
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	public void show() {
		// The bar sits 50 dp above the bottom, for example 100 px at density 2.0.
		showAtLocation(mAnchor, Gravity.BOTTOM, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mAnchor.getResources().getDisplayMetrics()));

		mHandler.sendEmptyMessageDelayed(0, 4000);
	}

	/**
	 * Set listener on the undo button
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}
}
