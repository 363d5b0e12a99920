package com.tordevio.sdk.loads;

import com.tordevio.sdk.SdkTestApp;
import com.tordevio.sdk.util.res.ResourceManager;

/**
 * Test application (see SdkTestApp): its graph module (LoadsTestApp$$ModuleAdapter) also gives
 * the managers a ResourceManager.
 */
public class LoadsTestApp extends SdkTestApp {
    ResourceManager mResources;

    public LoadsTestApp() {
        super(10, "test-client", null);
    }

    @Override
    public Object provide(String key) {
        if (!key.equals("com.tordevio.sdk.util.res.ResourceManager")) return super.provide(key);
        if (mResources == null) mResources = new ResourceManager(getObjectGraph());
        return mResources;
    }
}
