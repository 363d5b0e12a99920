package com.tordevio.sdk.util.inject;

import android.app.Service;

/**
 * A Service that injects itself from the application's object graph when created.
 */
public abstract class InjectingService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectingApplication) getApplication()).inject(this);
    }
}
