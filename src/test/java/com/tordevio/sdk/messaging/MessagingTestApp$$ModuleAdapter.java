package com.tordevio.sdk.messaging;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Hand-written graph module for MessagingTestApp (Dagger 1 loads a module only through its
 * adapter): it includes MessagingModule, and every other key comes from MessagingTestApp.provide.
 */
public final class MessagingTestApp$$ModuleAdapter extends ModuleAdapter<MessagingTestApp> {
    private static final String[] KEYS = { "android.app.Application", "com.tordevio.sdk.util.IConfig",
            "de.greenrobot.event.EventBus", "com.android.volley.RequestQueue",
            "com.tordevio.sdk.auth.SessionManager" };

    public MessagingTestApp$$ModuleAdapter() {
        super(MessagingTestApp.class, new String[0], new Class<?>[0], false,
                new Class<?>[] { MessagingModule.class }, false, true);
    }

    @Override
    public void getBindings(BindingsGroup map, final MessagingTestApp app) {
        for (final String key : KEYS) {
            map.contributeProvidesBinding(key, new ProvidesBinding<Object>(key, false, "MessagingTestApp", "provide") {
                @Override
                public Object get() {
                    return app.provide(key);
                }
            });
        }
    }
}
