package com.tordevio.app.documents;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Extend SwipeRefreshLayout so that a touch released with less vertical
 * movement than the touch slop is not treated as a refresh gesture.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
	private static final String LOG_TAG = CustomSwipeRefreshLayout.class
			.getCanonicalName();

	// The ‘active pointer’ is the one currently moving our object.
	private int mActivePointerId;
	private float mInitY;
	private int mTouchSlop;
	public CustomSwipeRefreshLayout(Context context) {
		super(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		Log.d(LOG_TAG, "Touch slop: " + mTouchSlop);
	}
	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		Log.d(LOG_TAG, "Touch slop: " + mTouchSlop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = MotionEventCompat.getPointerId(ev,0);
			mInitY = MotionEventCompat.getY(ev,mActivePointerId);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// mInitY goes back to 0 after every handled up, whether the release is swallowed or passed
		// on.
		case MotionEvent.ACTION_UP:
			final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
			// An up without the recorded pointer is dropped here and never reaches
			// SwipeRefreshLayout.
			if (pointerIndex < 0) {
				Log.e(LOG_TAG, "Got ACTION_UP event but don't have an active pointer id.");
				return false;
			}
			final float y = MotionEventCompat.getY(ev, pointerIndex);;
			float yDiff = Math.abs(y - mInitY);
			// Movement within the touch slop is not a pull, so the event is swallowed
			if(yDiff < mTouchSlop){
				mInitY = 0;
				return false;
			}
			mInitY = 0;
			break;
		}
		// Every other action, ACTION_MOVE included, goes to SwipeRefreshLayout unchanged.
		return super.onTouchEvent(ev);
	}
	
}
