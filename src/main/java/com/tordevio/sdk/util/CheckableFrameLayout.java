/*
 * Keeps one checked flag and feeds it into the drawable state. setChecked and toggle change the
 * flag and ask for the state to be rebuilt, and onCreateDrawableState adds state_checked while the
 * flag is set.
 */
package com.tordevio.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout that a ListView in choice mode can check; the checked state is reflected in the
 * drawable state (state_checked) so backgrounds can show it.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
    protected static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    protected boolean mChecked;

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is rebuilt only on a real change, so repeated calls with the same value cost
        // nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
