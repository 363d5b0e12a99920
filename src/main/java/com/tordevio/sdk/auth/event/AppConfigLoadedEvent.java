package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.AppConfig;

/**
 * Posted when the app configuration (sign-in screen labels and links) was loaded.
 */
public class AppConfigLoadedEvent {
    protected AppConfig mAppConfig;

    public AppConfigLoadedEvent(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }
}
