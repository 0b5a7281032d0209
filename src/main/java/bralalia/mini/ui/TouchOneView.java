package bralalia.mini.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A full-screen view holding one RelativeLayout for the content. Like MyScrollView it reports the
 * dominant fling velocity on ACTION_UP and arms a long press that a move past the slop or a
 * cancelled touch drops.
 */
public class TouchOneView extends FrameLayout {
	int TOUCH_SLOP = 30;
	private float lastMotionX;
	private float lastMotionY;
	private Runnable mLongPressRunnable;
	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;
	private OnTouchMoveListener moveListener;
	private RelativeLayout layout;

	public TouchOneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		mLongPressRunnable = new Runnable() {
			public void run() {
				performLongClick();
			}
		};
		layout = new RelativeLayout(context);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The layout that takes the content.
	 */
	public RelativeLayout getLayout() {
		return layout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > TOUCH_SLOP || Math.abs(ev.getY() - lastMotionY) > TOUCH_SLOP) {
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPressRunnable);
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (moveListener != null) {
				boolean h = Math.abs(velocityX) > Math.abs(velocityY);
				moveListener.onTouchMove(h ? velocityX : velocityY, h, false);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Kept for the whole gesture, so the move and up of the same touch come here too.
		return true;
	}

	public void setOnViewMoveListener(OnTouchMoveListener moveListener) {
		this.moveListener = moveListener;
	}
}
