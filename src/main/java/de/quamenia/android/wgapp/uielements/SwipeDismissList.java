package de.quamenia.android.wgapp.uielements;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Lets the user swipe a row of a list away. The row slides out, then the OnDismissCallback is
 * told its position; the callback changes the data and returns an Undoable for it.
 */
public class SwipeDismissList implements View.OnTouchListener {

	public interface OnDismissCallback {
		/** Called after the row at position was swiped away; the adapter is to change here. */
		Undoable onDismiss(AbsListView listView, int position);
	}

	/** Takes back (undo) or makes final (discard) one dismissal. */
	public interface Undoable {
		String getTitle();

		void undo();

		void discard();
	}

	public enum UndoMode {
		/** No undo here: each Undoable is discarded right away (callers may offer their own). */
		NONE
	}

	public enum SwipeDirection {
		START, END
	}

	private final AbsListView listView;
	private final OnDismissCallback callback;
	/**
	 * True when the dismissed row stays in the list (it is only redrawn, e.g. as a hidden item):
	 * the row is put straight back. False collapses it, as its item leaves the list.
	 */
	private final boolean keepRows;
	private SwipeDirection direction = SwipeDirection.START;

	private final int slop, minFlingVelocity, maxFlingVelocity;
	private final long animationTime;

	private View downView;
	private int downPosition;
	private float downX, downY;
	private boolean swiping, scrolling;
	private VelocityTracker velocityTracker;
	private boolean animating;

	public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode undoMode, boolean keepRows) {
		this.listView = listView;
		this.callback = callback;
		this.keepRows = keepRows;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		listView.setOnTouchListener(this);
	}

	public void setSwipeDirection(SwipeDirection direction) {
		this.direction = direction;
	}

	/** Whether a movement by deltaX points in an allowed direction (START is left unless right-to-left). */
	private boolean allowed(float deltaX) {
		boolean towardsLeft = deltaX < 0;
		boolean rtl = listView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		return (direction == SwipeDirection.START) == (towardsLeft != rtl);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (animating) {
				return false;
			}
			downView = null;
			Rect rect = new Rect();
			int x = (int) event.getX(), y = (int) event.getY();
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					downView = child;
					break;
				}
			}
			if (downView != null) {
				downX = event.getRawX();
				downY = event.getRawY();
				downPosition = listView.getPositionForView(downView);
				swiping = false;
				scrolling = false;
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null) {
				break;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			if (!swiping && !scrolling) {
				if (Math.abs(deltaY) > slop && Math.abs(deltaY) >= Math.abs(deltaX)) {
					// The list scrolls; this gesture no longer swipes.
					scrolling = true;
				} else if (Math.abs(deltaX) > slop && allowed(deltaX)) {
					swiping = true;
					listView.requestDisallowInterceptTouchEvent(true);
					// Cancels the list's own press and click for this gesture.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (swiping) {
				float x = allowed(deltaX) ? deltaX : 0;
				downView.setTranslationX(x);
				downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(x) / listView.getWidth()));
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null) {
				break;
			}
			boolean wasSwiping = swiping;
			if (swiping) {
				float deltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float vx = velocityTracker.getXVelocity();
				float vy = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP && allowed(deltaX)
						&& (Math.abs(deltaX) > listView.getWidth() / 2
						|| (Math.abs(vx) >= minFlingVelocity && Math.abs(vx) > 2 * vy && (vx < 0) == (deltaX < 0)));
				if (dismiss) {
					slideOut(downView, downPosition, deltaX < 0 ? -listView.getWidth() : listView.getWidth());
				} else {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
			}
			reset();
			return wasSwiping;
		}
		}
		return false;
	}

	private void reset() {
		velocityTracker.recycle();
		velocityTracker = null;
		downView = null;
		swiping = false;
		scrolling = false;
	}

	private void slideOut(final View view, final int position, float targetX) {
		animating = true;
		view.animate().translationX(targetX).alpha(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.animate().setListener(null);
				if (keepRows) {
					dismiss(view, position);
				} else {
					collapse(view, position);
				}
			}
		});
	}

	/** Shrinks the row to nothing before the callback removes its item. */
	private void collapse(final View view, final int position) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final int originalHeight = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(animationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The list reuses the row view, so it gets its size back.
				lp.height = originalHeight;
				view.setLayoutParams(lp);
				dismiss(view, position);
			}
		});
		animator.start();
	}

	private void dismiss(View view, int position) {
		animating = false;
		view.setTranslationX(0);
		view.setAlpha(1);
		// UndoMode.NONE: final at once.
		callback.onDismiss(listView, position).discard();
	}
}
