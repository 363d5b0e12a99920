/*
 * Handles map gestures during navigation by consuming them: each callback that returns a value
 * returns true, and the start, end, lock and release notifications do nothing. Pinch zoom and long
 * press are also written to the log.
 */
package com.tordevio.app.navigation;

import android.graphics.PointF;
import android.util.Log;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.MapGesture;

import java.util.List;

public class NavigationGestureListener implements MapGesture.OnGestureListener {
    private static final String LOG_TAG = NavigationGestureListener.class.getCanonicalName();

    @Override
    public void onPanStart() {

    }

    @Override
    public void onPanEnd() {

    }

    @Override
    public void onMultiFingerManipulationStart() {

    }

    @Override
    public void onMultiFingerManipulationEnd() {

    }

    @Override
    public boolean onMapObjectsSelected(List<ViewObject> list) {
        // Returning true tells the map the gesture was handled, so its default response, such as
        // zooming on a double tap or pinch, is not run for it.
        return true;
    }

    @Override
    public boolean onTapEvent(PointF pointF) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(PointF pointF) {
        return true;
    }

    @Override
    public void onPinchLocked() {

    }

    @Override
    public boolean onPinchZoomEvent(float scaleFactor, PointF pinch) {
        Log.d(LOG_TAG, "onPinchZoomEvent()");
        return true;
    }

    @Override
    public void onRotateLocked() {

    }

    @Override
    public boolean onRotateEvent(float rotateAngle) {
        return true;
    }

    @Override
    public boolean onTiltEvent(float angle) {
        return true;
    }

    @Override
    public boolean onLongPressEvent(PointF pointF) {
        Log.d(LOG_TAG, "onLongPressEvent()");
        return true;
    }

    @Override
    public void onLongPressRelease() {

    }

    @Override
    public boolean onTwoFingerTapEvent(PointF pointF) {
        return true;
    }
}
