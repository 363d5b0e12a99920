package com.tordevio.sdk.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receives GCM intents and hands them to the SDK's {@link GCMIntentService}, which lives outside
 * the app's package.
 */
public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
