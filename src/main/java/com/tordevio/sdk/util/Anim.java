package com.tordevio.sdk.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations for expanding and collapsing views.
 */
public class Anim {
    protected static final int DP_PER_MS = 1;

    /**
     * Grows the view from the given height to the full height its content needs at its current
     * width, then lets it wrap its content.
     */
    public static void expandDownWithFixedWidth(final View v, int fromHeight) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(v, fromHeight, v.getMeasuredHeight(), true);
    }

    /**
     * Shrinks the view from its current height to the given height.
     */
    public static void collapseUp(final View v, int toHeight) {
        animateHeight(v, v.getHeight(), toHeight, false);
    }

    protected static void animateHeight(final View v, final int from, final int to, final boolean wrapAtEnd) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (interpolatedTime == 1 && wrapAtEnd) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.height = from + (int) ((to - from) * interpolatedTime);
                }
                v.setLayoutParams(lp);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        float density = v.getContext().getResources().getDisplayMetrics().density;
        a.setDuration((int) (Math.abs(to - from) / density) / DP_PER_MS);
        v.startAnimation(a);
    }
}
