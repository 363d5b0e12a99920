/*
 * Every showAlert overload ends in the five-argument one. It builds through getBuilder, adds an OK
 * button with the given listener, then creates and shows the dialog. The dialog is returned so the
 * caller can keep or dismiss it. Callers that need other buttons take getBuilder and finish the
 * dialog themselves.
 */
package com.tordevio.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-call alert dialogs with a single OK button.
 */
public class SimpleAlert {
    /**
     * The listener keeps no state, so one static instance serves every dialog.
     */
    protected static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * A builder with the given title (none when null) and message, for callers that add their own
     * buttons.
     */
    public static AlertDialog.Builder getBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    public static AlertDialog showAlert(Context context, String message) {
        return showAlert(context, null, message);
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        // The defaults are a cancelable dialog whose OK only dismisses it.
        return showAlert(context, title, message, true, DISMISS);
    }

    public static AlertDialog showAlert(Context context, String title, String message,
                                        DialogInterface.OnClickListener okListener) {
        return showAlert(context, title, message, true, okListener);
    }

    public static AlertDialog showAlert(Context context, String title, String message, boolean cancelable,
                                        DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = getBuilder(context, title, message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
        // Showing a dialog needs a context that can host a window, such as an Activity.
        dialog.show();
        return dialog;
    }
}
