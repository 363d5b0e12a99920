/*
 * Turns every broadcast delivered to it into a StopNavigationEvent posted on the default EventBus,
 * ignoring the intent's action and extras.
 */
package com.tordevio.app.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevio.app.navigation.event.StopNavigationEvent;

import de.greenrobot.event.EventBus;

public class CancelNavigationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new StopNavigationEvent());
    }
}
