/*
 * Declares the gesture callbacks a HERE map reports, plus an adapter whose handlers all do nothing
 * and return false. In this stub no listener gets events, because this MapFragment's getMapGesture
 * always returns null.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.List;

/** Stand-in for the HERE SDK's MapGesture (map engine and renderer, not served): plain, called members only. */
public interface MapGesture {
    interface OnGestureListener {
        void onPanStart();

        void onPanEnd();

        void onMultiFingerManipulationStart();

        void onMultiFingerManipulationEnd();

        boolean onMapObjectsSelected(List<ViewObject> objects);

        boolean onTapEvent(PointF point);

        boolean onDoubleTapEvent(PointF point);

        void onPinchLocked();

        boolean onPinchZoomEvent(float scaleFactor, PointF point);

        void onRotateLocked();

        boolean onRotateEvent(float angle);

        boolean onTiltEvent(float angle);

        boolean onLongPressEvent(PointF point);

        void onLongPressRelease();

        boolean onTwoFingerTapEvent(PointF point);

        class OnGestureListenerAdapter implements OnGestureListener {
            public void onPanStart() {
            }

            public void onPanEnd() {
            }

            public void onMultiFingerManipulationStart() {
            }

            public void onMultiFingerManipulationEnd() {
            }

            public boolean onMapObjectsSelected(List<ViewObject> objects) {
                return false;
            }

            public boolean onTapEvent(PointF point) {
                return false;
            }

            public boolean onDoubleTapEvent(PointF point) {
                return false;
            }

            public void onPinchLocked() {
            }

            public boolean onPinchZoomEvent(float scaleFactor, PointF point) {
                return false;
            }

            public void onRotateLocked() {
            }

            public boolean onRotateEvent(float angle) {
                return false;
            }

            public boolean onTiltEvent(float angle) {
                return false;
            }

            public boolean onLongPressEvent(PointF point) {
                return false;
            }

            public void onLongPressRelease() {
            }

            public boolean onTwoFingerTapEvent(PointF point) {
                return false;
            }
        }
    }

    void addOnGestureListener(OnGestureListener listener);

    void removeOnGestureListener(OnGestureListener listener);

    void setAllGesturesEnabled(boolean enabled);
}
