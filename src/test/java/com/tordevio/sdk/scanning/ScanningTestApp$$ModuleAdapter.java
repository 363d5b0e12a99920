package com.tordevio.sdk.scanning;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Hand-written graph module for ScanningTestApp (Dagger 1 loads a module only through its
 * adapter): every key comes from ScanningTestApp.provide.
 */
public final class ScanningTestApp$$ModuleAdapter extends ModuleAdapter<ScanningTestApp> {
    private static final String[] INJECTS = { "members/com.tordevio.sdk.scanning.DocumentManager",
            "members/com.tordevio.sdk.scanning.Document", "members/com.tordevio.sdk.scanning.DocumentPage",
            "members/com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.sdk.scanning.RescanManager" };
    private static final String[] KEYS = { "com.tordevio.sdk.util.IConfig", "de.greenrobot.event.EventBus",
            "com.android.volley.RequestQueue", "com.tordevio.sdk.auth.SessionManager",
            "com.tordevio.sdk.scanning.DocumentManager",
            "@javax.inject.Named(value=progress-activity)/java.lang.Class" };

    public ScanningTestApp$$ModuleAdapter() {
        super(ScanningTestApp.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
    }

    @Override
    public void getBindings(BindingsGroup map, final ScanningTestApp app) {
        for (final String key : KEYS) {
            map.contributeProvidesBinding(key, new ProvidesBinding<Object>(key, false, "ScanningTestApp", "provide") {
                @Override
                public Object get() {
                    return app.provide(key);
                }
            });
        }
    }
}
