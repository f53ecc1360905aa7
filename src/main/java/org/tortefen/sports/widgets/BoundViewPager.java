/*
 * Remembers where a touch went down and which page was showing, then on the lift decides whether
 * the gesture was a mostly horizontal drag beyond the touch slop that no child under the start
 * point could scroll. If it was, a rightward drag from the first page or a leftward drag from the
 * last page notifies the listener. Every event, reported or not, is still handed to the ViewPager,
 * so paging itself is unchanged.
 */
package org.tortefen.sports.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.tortefen.sports.utils.Utils;

/**
 * A ViewPager that reports a horizontal swipe past its first or last page, one that neither it
 * nor a child under the finger could scroll.
 */
public class BoundViewPager extends ViewPager {
	private static final String TAG = "BoundViewPager";

	public interface OnSwipeOutListener {
		void onSwipeOutAtStart();

		void onSwipeOutAtEnd();
	}

	private OnSwipeOutListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownItem;

	public BoundViewPager(Context context) {
		this(context, null);
	}

	public BoundViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownItem = getCurrentItem();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null
				&& getAdapter() != null) {
			float dx = ev.getX() - mDownX;
			// canScroll with checkV false asks only the views inside the pager, so the pager's own
			// edge is decided by the page index tests below.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& !canScroll(this, false, (int) dx, (int) mDownX, (int) mDownY)) {
				// Positive dx is a rightward drag, which on page 0 pushes before the first page;
				// e.g. down at x 100, up at x 140, with dy 10 and slop 16, gives dx 40 and a start
				// report.
				if (dx > 0 && mDownItem == 0) {
					Utils.printLog(TAG, "swipe out at start");
					mListener.onSwipeOutAtStart();
				} else if (dx < 0 && mDownItem == getAdapter().getCount() - 1) {
					Utils.printLog(TAG, "swipe out at end");
					mListener.onSwipeOutAtEnd();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
