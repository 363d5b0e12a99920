/*
 * Keeps a CompassView clear of top snackbars inside a CoordinatorLayout. layoutDependsOn registers
 * each TSnackbar.SnackbarLayout as a dependency, and any change to one runs
 * updateTranslationForSnackbar, which asks getTranslationYForSnackbar for the offset the compass
 * needs and moves it there. Large moves are animated with one reused ValueAnimator and small ones
 * are applied at once; the behavior keeps that animator and the last target as state across calls.
 */
package com.tordevio.app.navigation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.androidadvance.topsnackbar.AnimationUtils;
import com.androidadvance.topsnackbar.TSnackbar;

import java.util.List;

public class CompassViewBehavior extends CoordinatorLayout.Behavior<CompassView> {
    private static final String LOG_TAG = CompassViewBehavior.class.getCanonicalName();

    /**
     * Created on the first large move and reused afterwards; its update listener keeps the
     * CompassView from that first call.
     */
    private ValueAnimator mTranslationYAnimator;
    private Rect mTmpRect;
    private float mTranslationY;

    public CompassViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CompassView child, View dependency) {
        boolean status = dependency instanceof TSnackbar.SnackbarLayout;
        Log.d(LOG_TAG, "layoutDependsOn(): " + dependency.getClass().getSimpleName() + ", " + status);
        return status;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CompassView child, View dependency) {
        Log.d(LOG_TAG, "onDependentViewChanged(): " + dependency.getClass().getSimpleName());
        updateTranslationForSnackbar(parent, child, dependency);
        // Returning true tells the CoordinatorLayout that the child's position changed.
        return true;
    }

    private void updateTranslationForSnackbar(CoordinatorLayout parent, final CompassView cv, View snackbar) {
        int visibility = cv.getVisibility();

        // A hidden compass is left where it is, and its offset is not recomputed until a later
        // snackbar change arrives while it is visible.
        if (visibility != View.VISIBLE) {
            return;
        }

        float targetTransY = getTranslationYForSnackbar(parent, cv);
        float currentTransY = ViewCompat.getTranslationY(cv);
        Log.d(LOG_TAG, "targetTransY: " + targetTransY + ", mTranslationY: " + mTranslationY + ", current: " + currentTransY);
        if (currentTransY != targetTransY) {
            // A running animation is cancelled first so it cannot keep writing old values over the
            // new target.
            if (mTranslationYAnimator != null && mTranslationYAnimator.isRunning()) {
                mTranslationYAnimator.cancel();
            }
            // Moves larger than two thirds of the compass height are animated; for a 90 px tall
            // compass the threshold is about 60, so a 120 px move animates while a 40 px move
            // jumps straight there.
            if (Math.abs(currentTransY - targetTransY) > cv.getHeight() * 0.667f) {
                if (mTranslationYAnimator == null) {
                    mTranslationYAnimator = ValueAnimator.ofFloat(currentTransY, targetTransY);
                    mTranslationYAnimator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                    mTranslationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            cv.setTranslationY((float) animator.getAnimatedValue());
                        }
                    });
                }
                mTranslationYAnimator.setFloatValues(currentTransY, targetTransY);
                mTranslationYAnimator.start();
            } else {
                ViewCompat.setTranslationY(cv, targetTransY);
            }
            mTranslationY = targetTransY;
        }
    }

    private float getTranslationYForSnackbar(CoordinatorLayout parent, CompassView cv) {
        float minOffset = 0;
        final List<View> dependencies = parent.getDependencies(cv);
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            final View view = dependencies.get(i);
            // Each overlapping snackbar overwrites minOffset, so the last one in the dependency
            // list decides; a snackbar 120 px tall at translationY 0 gives 120, and with no
            // overlap the result stays 0.
            if (view instanceof TSnackbar.SnackbarLayout && parent.doViewsOverlap(cv, view)) {
                minOffset = view.getHeight() - view.getTranslationY();
            }
        }

        return minOffset;
    }


}
