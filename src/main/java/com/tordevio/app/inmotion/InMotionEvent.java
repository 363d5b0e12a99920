/*
 * Wraps one InMotionState so EventBus subscribers receive each posted lock decision.
 */
package com.tordevio.app.inmotion;

public class InMotionEvent {
    public InMotionState mState;

    public InMotionEvent(InMotionState state) {
        mState = state;
    }

    public InMotionState getState() {
        return mState;
    }
}
