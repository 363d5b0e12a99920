package com.tordevio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Receives connectivity changes and posts a NetworkAquiredEvent when the device is connected
 * again, so that data the app could not sync while offline is brought up to date.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Inject protected EventBus mEventBus;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((InjectingApplication) context.getApplicationContext()).inject(this);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            mEventBus.post(new NetworkAquiredEvent());
        }
    }
}
