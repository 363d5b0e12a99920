/*
 * Classifies a fling as a horizontal swipe in either direction and notifies the SwipeListener.
 */
package com.tordevio.sdk.util;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects right-to-left and left-to-right swipe gestures.
 */
public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

  /**
   * Distances are in pixels of raw MotionEvent coordinates, and velocity is in pixels per second.
   */
  protected static final int SWIPE_MIN_DISTANCE = 120;
  protected static final int SWIPE_MAX_OFF_PATH = 250;
  protected static final int SWIPE_THRESHOLD_VELOCITY = 200;

  protected SwipeListener mListener;

  public SwipeDetector(SwipeListener listener) {
    mListener = listener;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    boolean handled = false;

    try {

      // Vertical drift over 250 rejects the fling first. For example, start (400,300), end
      // (250,340) and velocityX -900 give a dx of 150 > 120 and |vx| 900 > 200, so it is a
      // right-to-left swipe.
      if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
        // Fling was too vertical
      } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        // right to left swipe
        mListener.onRightToLeftSwipe();
        handled = true;
      } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        // left to right swipe
        mListener.onLeftToRightSwipe();
        handled = true;
      }

    } catch (Exception e) {
      // Any exception, such as one from a null start event, is logged and the fling is reported as
      // unhandled.
      Log.e("eleos-mobile-sdk.util", "Error in swipe detection", e);
    }

    return handled;
  }

  public interface SwipeListener {
    public void onRightToLeftSwipe();

    public void onLeftToRightSwipe();
  }
}
