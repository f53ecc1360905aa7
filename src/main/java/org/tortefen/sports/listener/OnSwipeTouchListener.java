/*
 * Turns the raw touch events of a view into tap, drag and fling callbacks by passing each one to a
 * GestureDetector whose inner listener sorts every movement by its dominant axis. Subclasses
 * override the empty hook methods at the end of the class to receive the callbacks. The inner
 * listener shares the two axis-lock flags across calls: onDown clears both, onScroll sets one once
 * the movement passes 100 pixels, and a qualifying fling on that axis clears it again. Every
 * distance handed to a hook has the 100-pixel threshold taken off toward zero.
 */
package org.tortefen.sports.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.tortefen.sports.utils.Utils;

public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final String TAG = "OnSwipeTouchListener";
	private final GestureDetector gestureDetector;
	/**
	 * Axis locks. Once a scroll on an axis passes the threshold, later small moves on that axis
	 * keep reporting until a qualifying fling or the next down clears the lock.
	 */
	private boolean isXScroll = false;
	private boolean isYScroll = false;

	public OnSwipeTouchListener(Context ctx) {
		// GestureListener is an inner class, so it can set this instance's lock flags and call its
		// overridable hooks.
		gestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Minimum displacement in pixels from the down point along the dominant axis, and the
		 * amount removed from every reported distance.
		 */
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public void onShowPress(MotionEvent e) {
			Utils.printLog(TAG, "onShowPress");
			super.onShowPress(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Utils.printLog(TAG, "onDown");
			isXScroll = false;
			isYScroll = false;
			onDownPress(e);
			// Returning true claims the down event, so the view keeps sending this gesture's moves
			// and the detector can later report scrolls and flings.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Utils.printLog(TAG, "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Utils.printLog(TAG, "onSingleTapUp");
			onClick(e);
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Utils.printLog(TAG, "onScroll");
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				Utils.printLog(TAG, "velocityX  " + velocityX);
				Utils.printLog(TAG, "velocityY  " + velocityY);
				Utils.printLog(TAG, "isScroll  " + String.valueOf(isXScroll));
				// When the X and Y displacements are equal, the movement counts as vertical.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					// With the lock set, the axis keeps reporting even after the drag drops back
					// under the threshold: at diffX = 60 it reports 60 - 100 = -40.
					if (isXScroll || Math.abs(diffX) > SWIPE_THRESHOLD) {
						isXScroll = true;
						if (diffX > 0) {
							// For example, diffX = 150 reports 50, and diffX = -130 reports -30 on
							// the next line.
							onScrollHorizontal(diffX - SWIPE_THRESHOLD);
						} else {
							onScrollHorizontal(diffX + SWIPE_THRESHOLD);
						}
					}
				} else {
					if (isYScroll || Math.abs(diffY) > SWIPE_THRESHOLD) {
						isYScroll = true;
						if (diffY > 0) {
							onScrollVertical(diffY - SWIPE_THRESHOLD);
						} else {
							onScrollVertical(diffY + SWIPE_THRESHOLD);
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Utils.printLog(TAG, "onFling");
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				Utils.printLog(TAG, "[onFling]velocityY  " + velocityY);
				Utils.printLog(TAG, "[onFling]velocityX  " + velocityX);
				if (Math.abs(diffX) > Math.abs(diffY)) {
					// A fling fires only when both the displacement and the speed exceed 100, so
					// 120 px at 80 px/s is ignored and the scroll lock stays set.
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							onSwipeHorizontal(diffX - SWIPE_THRESHOLD);
						} else {
							onSwipeHorizontal(diffX + SWIPE_THRESHOLD);
						}
						// Only the lock of the axis that flung is cleared; the other axis keeps
						// its state until the next down.
						isXScroll = false;
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) {
							onSwipeVertical(diffY - SWIPE_THRESHOLD);
						} else {
							onSwipeVertical(diffY + SWIPE_THRESHOLD);
						}
						isYScroll = false;
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to the detector, and its return value decides whether the view keeps
		// receiving the gesture.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Each distance hook receives a signed value with the threshold already removed, and does
	 * nothing unless a subclass overrides it.
	 */
	public void onSwipeHorizontal(float distance) {
	}

	public void onSwipeVertical(float distance) {
	}

	public void onScrollHorizontal(float distance) {
	}

	public void onScrollVertical(float distance) {
	}

	/**
	 * Called from onSingleTapUp, so it fires on the finger lift without waiting for a possible
	 * double tap.
	 */
	public void onClick(MotionEvent e) {
	}

	public void onDownPress(MotionEvent e) {
	}
}
