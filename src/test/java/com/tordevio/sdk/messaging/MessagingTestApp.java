package com.tordevio.sdk.messaging;

import com.tordevio.sdk.SdkTestApp;

/**
 * Test application (see SdkTestApp): its graph (MessagingTestApp$$ModuleAdapter) includes
 * MessagingModule.
 */
public class MessagingTestApp extends SdkTestApp {
    public MessagingTestApp() {
        super(20, "messaging-test", "messaging-test");
    }

    @Override
    public void onTerminate() {
        mServer.stop();
        super.onTerminate();
    }
}
