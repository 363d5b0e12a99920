package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, not served), called
 * members only. There is no Google push service here: registration happens locally. An app keeps
 * one registration id until it unregisters, and the answer reaches the app as the real service
 * sends it, a REGISTRATION broadcast to the app's own package (its GCMBroadcastReceiver).
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Throws UnsupportedOperationException when the device can't take part in push messaging.
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            callback(context, GCMConstants.EXTRA_ERROR, "INVALID_SENDER");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String regId = prefs.getString(PROPERTY_REG_ID, null);
        if (regId == null) {
            regId = "local-" + UUID.randomUUID();
            prefs.edit().putString(PROPERTY_REG_ID, regId).apply();
        }
        callback(context, GCMConstants.EXTRA_REGISTRATION_ID, regId);
    }

    public static void unregister(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String oldRegId = prefs.getString(PROPERTY_REG_ID, "");
        prefs.edit().remove(PROPERTY_REG_ID).apply();
        // The service reports the id that was given up.
        callback(context, GCMConstants.EXTRA_UNREGISTERED, oldRegId);
    }

    private static void callback(Context context, String extra, String value) {
        Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(extra, value);
        context.sendBroadcast(intent);
    }
}
