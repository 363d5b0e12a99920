package com.androidadvance.topsnackbar;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/** Stand-in for TopSnackbar's AnimationUtils (com.androidadvance:topsnackbar, not served): called members only. */
public class AnimationUtils {
    public static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
}
