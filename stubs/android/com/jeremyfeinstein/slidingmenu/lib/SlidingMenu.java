// Stand-in for the SlidingMenu library's SlidingMenu: a menu view behind the content that slides open and shut.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.tortefen.sports.utils.Utils;

public class SlidingMenu extends FrameLayout {

	private static final String TAG = "SlidingMenu";

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mShowing;
	private boolean mSlidingEnabled = true;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mTouchModeBehind = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private boolean mFadeEnabled = true;
	private final int mMarginThreshold;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;
	private ObjectAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mMarginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The library throws if slideStyle is neither SLIDING_WINDOW nor SLIDING_CONTENT, or if the
	 * menu already has a parent; this stub checks neither and treats any other style as
	 * SLIDING_CONTENT.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			setContent(content);
		}
		parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mAbove.getChildAt(0);
	}

	public void setMenu(int res) {
		setMenu(inflate(getContext(), res, null));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mBehind.getChildAt(0);
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (mShowing) {
			return;
		}
		mShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		slideTo(behindWidth());
		Utils.printLog(TAG, "showMenu");
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (!mShowing) {
			return;
		}
		mShowing = false;
		slideTo(0);
		Utils.printLog(TAG, "showContent");
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	private void slideTo(int x) {
		ObjectAnimator old = mAnimator;
		mAnimator = null;
		if (old != null) {
			old.cancel();
		}
		final ObjectAnimator anim = ObjectAnimator.ofFloat(mAbove, "translationX", mMode == RIGHT ? -x : x);
		anim.setDuration(250);
		anim.addUpdateListener(a -> {
			float open = behindWidth() > 0 ? Math.abs(mAbove.getTranslationX()) / behindWidth() : 1f;
			mBehind.setAlpha(mFadeEnabled ? 1f - mFadeDegree * (1f - open) : 1f);
			invalidate();
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				if (a == mAnimator) {
					mAnimator = null;
					if (!mShowing) {
						mBehind.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		mAnimator = anim;
		anim.start();
	}

	private int behindWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return mBehindWidth >= 0 ? mBehindWidth : Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = mBehindWidth >= 0 ? mBehindWidth : Math.max(0, width - mBehindOffset);
		lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mShowing && mAnimator == null) {
			mAbove.setTranslationX(mMode == RIGHT ? -behindWidth() : behindWidth());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mShadowWidth > 0 && mAbove.getTranslationX() != 0) {
			int edge = (int) mAbove.getTranslationX() + (mMode == RIGHT ? getWidth() : 0);
			int from = mMode == RIGHT ? edge : edge - mShadowWidth;
			mShadow.setBounds(from, 0, from + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	private boolean touchAllowed(float x) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mShowing) {
			boolean onContent = mMode == RIGHT ? x <= getWidth() - behindWidth() : x >= behindWidth();
			return onContent || mTouchModeBehind == TOUCHMODE_FULLSCREEN;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mTouchModeAbove == TOUCHMODE_MARGIN
				&& (mMode == RIGHT ? x >= getWidth() - mMarginThreshold : x <= mMarginThreshold);
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && touchAllowed(mDownX) && Math.abs(dx) > mTouchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mSlidingEnabled && mShowing
					&& (mMode == RIGHT ? mDownX <= getWidth() - behindWidth() : mDownX >= behindWidth());
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startsDrag(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = (ev.getX() - mDownX) * (mMode == RIGHT ? -1 : 1);
			if (mShowing && (!mDragging || dx < 0)) {
				showContent();
			} else if (!mShowing && mDragging && dx > 0) {
				showMenu();
			}
			mDragging = false;
			return true;
		}
		return mShowing || mDragging || touchAllowed(mDownX);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	/**
	 * Any int is stored here, unlike the library, which throws for a mode other than LEFT, RIGHT
	 * or LEFT_RIGHT (a mode this stub does not define).
	 */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	/**
	 * The library throws for a value other than the three TOUCHMODE constants; this stub stores
	 * any int.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setTouchModeBehind(int mode) {
		mTouchModeBehind = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindOffsetRes(int res) {
		setBehindOffset(getResources().getDimensionPixelSize(res));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	public void setBehindWidthRes(int res) {
		setBehindWidth(getResources().getDimensionPixelSize(res));
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int res) {
		setShadowWidth(getResources().getDimensionPixelSize(res));
	}

	public void setShadowDrawable(int res) {
		setShadowDrawable(getResources().getDrawable(res, getContext().getTheme()));
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	/**
	 * The library throws for a degree outside 0 to 1; this stub stores any value.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}
}
