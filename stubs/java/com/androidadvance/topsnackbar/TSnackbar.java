/*
 * A working top bar with neither animation nor a shared queue: show() adds the view and calls
 * onShown at once, and dismiss() or the timeout removes it at once, while the library animates the
 * bar in and out and lets its manager show one bar at a time.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for TopSnackbar's TSnackbar (com.androidadvance:topsnackbar, not served): a small working
 * top snackbar, called members only. make() finds the CoordinatorLayout (or the content frame) above
 * the given view; show() adds the bar at its top, and it is removed on dismiss() or when its
 * duration runs out.
 */
public class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    public abstract static class Callback {
        /**
         * Only the timeout and manual events exist here; the library also reports swipe, action
         * and consecutive dismissals.
         */
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    /** The bar's view; its text view has the id snackbar_text. */
    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
            TextView text = new TextView(context);
            text.setId(android.support.design.R.id.snackbar_text);
            addView(text);
        }
    }

    private final ViewGroup mParent;
    private final SnackbarLayout mView;
    private int mDuration;
    private Callback mCallback;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };

    private TSnackbar(ViewGroup parent) {
        mParent = parent;
        mView = new SnackbarLayout(parent.getContext());
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            mView.setLayoutParams(params);
        } else {
            mView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                fallback = (ViewGroup) current;
                break;
            }
            if (current instanceof FrameLayout) {
                fallback = (ViewGroup) current;
                if (current.getId() == android.R.id.content) {
                    break;
                }
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        TSnackbar snackbar = new TSnackbar(fallback);
        ((TextView) snackbar.mView.findViewById(android.support.design.R.id.snackbar_text)).setText(text);
        snackbar.mDuration = duration;
        return snackbar;
    }

    public View getView() {
        return mView;
    }

    public TSnackbar setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public TSnackbar setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void show() {
        if (mView.getParent() == null) {
            mParent.addView(mView);
            if (mCallback != null) {
                mCallback.onShown(this);
            }
        }
        mView.removeCallbacks(mTimeout);
        if (mDuration != LENGTH_INDEFINITE) {
            int millis = mDuration == LENGTH_SHORT ? 1500 : mDuration == LENGTH_LONG ? 2750 : mDuration;
            mView.postDelayed(mTimeout, millis);
        }
    }

    public void dismiss() {
        dismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dismiss(int event) {
        mView.removeCallbacks(mTimeout);
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            if (mCallback != null) {
                mCallback.onDismissed(this, event);
            }
        }
    }

    public boolean isShown() {
        return mView.getParent() != null;
    }
}
