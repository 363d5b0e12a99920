/*
 * Lists for the base adapter the classes whose members this graph injects, no included modules,
 * and one provided key.
 */
package com.tordevio.sdk.loads;

import com.tordevio.sdk.SdkTestApp;

/** Hand-written graph module for LoadsTestApp (see SdkTestApp.Adapter). */
public final class LoadsTestApp$$ModuleAdapter extends SdkTestApp.Adapter<LoadsTestApp> {
    public LoadsTestApp$$ModuleAdapter() {
        // The last key is the one LoadsTestApp.provide answers with its lazily built
        // ResourceManager; other keys go to SdkTestApp.
        super(LoadsTestApp.class, new String[] { "members/com.tordevio.sdk.loads.LoadManager",
                "members/com.tordevio.sdk.loads.TodoManager", "members/com.tordevio.sdk.loads.PayrollManager",
                "members/com.tordevio.sdk.loads.TruckManager", "members/com.tordevio.sdk.loads.WeatherManager",
                "members/com.tordevio.sdk.loads.PoiManager", "members/com.tordevio.sdk.util.res.ResourceManager" },
                new Class<?>[0], "com.tordevio.sdk.util.res.ResourceManager");
    }
}
