package com.tordevio.sdk.util;

import android.widget.Toast;

/**
 * Toast helpers.
 */
public class TimedToast {
    /**
     * Hides the toast at once, whether it is showing or still queued.
     */
    public static void cancel(Toast toast) {
        if (toast != null) {
            toast.cancel();
        }
    }
}
