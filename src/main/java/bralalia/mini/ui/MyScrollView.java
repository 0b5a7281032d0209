/*
 * Extends ScrollView with long-press detection, a fling velocity report and top/bottom tracking.
 * On touch-down a delayed long press is posted if the content is taller than the view. Moving past
 * the slop threshold cancels it. Touch-up also cancels it, measures velocity and reports the
 * larger axis to the OnTouchMoveListener. Every event is still handed to ScrollView, so normal
 * scrolling works as usual. onScrollChanged sets the isTop/isBottom flags and notifies the
 * OnScrollChangedListener at either edge.
 */
package bralalia.mini.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView加强
 *
 */
public class MyScrollView extends ScrollView {
	/**
	 * Both constructors call init, which sets this to 30, so 30 px is the threshold in effect.
	 */
	int TOUCH_SLOP = 10;
	private float lastMotionX;
	private float lastMotionY;
	/**
	 * Posted on ACTION_DOWN and removed on move past the slop, on up and on cancel; it fires only
	 * if the finger stays put for the long-press timeout.
	 */
	Runnable mLongPressRunnable;
	/**
	 * Reset on each ACTION_DOWN; once true, the rest of the gesture no longer checks the slop.
	 */
	boolean isMoved;

	/**
	 * Obtained lazily on the first event of a gesture and recycled at up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;
	private OnTouchMoveListener moveListener;
	/**
	 * Starts true because a fresh view sits at scroll position 0.
	 */
	private boolean isTop = true;
	private boolean isBottom = false;
	private OnScrollChangedListener onScrollChangedListener;

	public MyScrollView(Context context) {
		super(context);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	void init() {
		ViewConfiguration configuration = ViewConfiguration
				.get(this.getContext());
		// Used below to cap the computed velocity, in pixels per second.
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		TOUCH_SLOP = 30;
		mLongPressRunnable = new Runnable() {
			public void run() {
				performLongClick();
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isMoved = false;
			lastMotionX = x;
			lastMotionY = y;
			// For a ScrollView the vertical scroll range is the content height, so a long press is
			// armed only when the content can scroll.
			if (getHeight() < computeVerticalScrollRange())
				postDelayed(mLongPressRunnable,
						ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			float offsetX = x - lastMotionX;
			float offsetY = y - lastMotionY;

			// Until the slop is exceeded, lastMotionX/Y stay at the down point, so the distance is
			// measured from where the touch began; for example, a down at y=100 followed by moves
			// to 120 (20 px) and then 135 (35 px > 30) sets isMoved on the second move and cancels
			// the long press.
			if (isMoved) {
				lastMotionX = x;
				lastMotionY = y;
				break;
			}

			// 界定移动移动范围
			if (Math.abs(offsetX) > TOUCH_SLOP
					|| Math.abs(offsetY) > TOUCH_SLOP) {
				isMoved = true;

				removeCallbacks(mLongPressRunnable);
			}

			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPressRunnable);
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second, clamped to the device's maximum fling
			// velocity.
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			if (moveListener != null) {
				boolean h;
				int v;
				// The axis with the larger speed wins and a tie goes to vertical; for example,
				// vx=-800 and vy=300 reports h=true with v=-800.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					h = true;
					v = velocityX;
				} else {
					h = false;
					v = velocityY;
				}
				moveListener.onTouchMove(v, h, false);
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A parent took the gesture: no long press, and the next touch starts a new tracker.
			removeCallbacks(mLongPressRunnable);
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		// Returning the superclass result keeps ScrollView's own dragging and flinging.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom is reached when scrollY plus the view height covers the content: height 800
		// with 2000 px of content hits it at scrollY 1200. This is checked before the top, so
		// content no taller than the view counts as bottom even at scrollY 0.
		if (this.getScrollY() + this.getHeight() >= computeVerticalScrollRange()) {// 滚动到底
			isTop = false;
			isBottom = true;
			// Fires on every scroll change while at an edge, not just once on arrival.
			if (onScrollChangedListener != null)
				onScrollChangedListener.onScrollChanged(true);
		} else if (this.getScrollY() == 0) {// 滚动到顶部
			isTop = true;
			isBottom = false;
			if (onScrollChangedListener != null)
				onScrollChangedListener.onScrollChanged(false);
		} else {
			isTop = false;
			isBottom = false;
		}
		Log.e("isTop0", isTop + "");
	}

	/**
	 * 设置滑动监听事件
	 * 
	 * @param onScrollChangedListener
	 */
	public void setOnScrollChangedListener(
			OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	/**
	 * 设置触屏移动监听事件
	 * 
	 * @param moveListener
	 */
	public void setOnViewMoveListener(OnTouchMoveListener moveListener) {
		this.moveListener = moveListener;
	}

	/**
	 * 判断是否滚动到顶部
	 */
	public boolean isTop() {
		// Reflects the last onScrollChanged call, or true if no scroll has happened yet.
		return isTop;
	}

	/**
	 * 判断是否滚动到底部
	 */
	public boolean isBottom() {
		return isBottom;
	}
}
