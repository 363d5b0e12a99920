package com.tordevio.sdk.messaging;

import com.tordevio.sdk.SdkTestApp;

/** Hand-written graph module for MessagingTestApp (see SdkTestApp.Adapter): it includes MessagingModule. */
public final class MessagingTestApp$$ModuleAdapter extends SdkTestApp.Adapter<MessagingTestApp> {
    public MessagingTestApp$$ModuleAdapter() {
        super(MessagingTestApp.class, new String[0], new Class<?>[] { MessagingModule.class });
    }
}
