package com.tordevio.sdk.loads;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Hand-written graph module for LoadsTestApp (Dagger 1 loads a module only through its adapter):
 * every key comes from LoadsTestApp.provide.
 */
public final class LoadsTestApp$$ModuleAdapter extends ModuleAdapter<LoadsTestApp> {
    private static final String[] INJECTS = { "members/com.tordevio.sdk.loads.LoadManager",
            "members/com.tordevio.sdk.loads.TodoManager", "members/com.tordevio.sdk.loads.PayrollManager",
            "members/com.tordevio.sdk.loads.TruckManager", "members/com.tordevio.sdk.loads.WeatherManager",
            "members/com.tordevio.sdk.loads.PoiManager", "members/com.tordevio.sdk.util.res.ResourceManager" };
    private static final String[] KEYS = { "android.app.Application", "com.tordevio.sdk.util.IConfig",
            "de.greenrobot.event.EventBus", "com.android.volley.RequestQueue",
            "com.tordevio.sdk.auth.SessionManager", "com.tordevio.sdk.util.res.ResourceManager" };

    public LoadsTestApp$$ModuleAdapter() {
        super(LoadsTestApp.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
    }

    @Override
    public void getBindings(BindingsGroup map, final LoadsTestApp app) {
        for (final String key : KEYS) {
            map.contributeProvidesBinding(key, new ProvidesBinding<Object>(key, false, "LoadsTestApp", "provide") {
                @Override
                public Object get() {
                    return app.provide(key);
                }
            });
        }
    }
}
