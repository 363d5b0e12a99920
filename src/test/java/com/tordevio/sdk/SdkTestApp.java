package com.tordevio.sdk;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.stub.StubServer;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the sdk test applications: each is its own graph module (see Adapter) giving the SDK a
 * config pointing at a stub server (base urls; the client key and every other setting as the
 * subclass says), a real Volley queue, a bus and a session signed in as jsmith. It records the
 * bus's events for await.
 */
public abstract class SdkTestApp extends InjectingApplication {
    public StubServer mServer;
    public IConfig mConfig;
    public EventBus mBus = new EventBus();
    public RequestQueue mQueue;
    public SessionManager mSession = new SessionManager();
    public final List<Object> mEvents = Collections.synchronizedList(new ArrayList<Object>());
    private final int mAwaitSeconds;
    private final String mClientKey;
    private final String mOtherSetting;

    protected SdkTestApp(int awaitSeconds, String clientKey, String otherSetting) {
        mAwaitSeconds = awaitSeconds;
        mClientKey = clientKey;
        mOtherSetting = otherSetting;
    }

    @Override
    public void onCreate() {
        try {
            mServer = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        final String url = mServer.getUrl();
        mConfig = (IConfig) Proxy.newProxyInstance(getClassLoader(), new Class<?>[] { IConfig.class },
                (proxy, method, args) -> method.getName().endsWith("BaseUrl") ? url
                        : method.getName().equals("getClientKey") ? mClientKey : mOtherSetting);
        mQueue = Volley.newRequestQueue(this);
        mSession.setAuthentication(signIn());
        mBus.register(this);
        super.onCreate();
    }

    /** Gives the stub server a token for jsmith and returns the sign-in that carries it. */
    protected Authentication signIn() {
        mServer.addToken("token-1", "jsmith");
        Authentication auth = new Authentication();
        auth.setToken("token-1");
        return auth;
    }

    @Override
    protected List<Object> getModules() {
        List<Object> modules = super.getModules();
        modules.add(this);
        return modules;
    }

    public Object provide(String key) {
        switch (key) {
            case "com.tordevio.sdk.util.IConfig": return mConfig;
            case "de.greenrobot.event.EventBus": return mBus;
            case "com.android.volley.RequestQueue": return mQueue;
            case "com.tordevio.sdk.auth.SessionManager": return mSession;
            default: return this;
        }
    }

    public void onEvent(Object event) {
        mEvents.add(event);
    }

    /** Runs the main looper until an event of the type arrives (within the app's time) and returns it. */
    @SuppressWarnings("unchecked")
    public <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < mAwaitSeconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (mEvents) {
                for (Object e : mEvents) {
                    if (type.isInstance(e)) {
                        mEvents.remove(e);
                        return (T) e;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + "; got " + mEvents);
    }

    /**
     * Base of the apps' hand-written graph modules (Dagger 1 loads a module only through its adapter,
     * named after the module class): the shared keys and the app's own all come from provide.
     */
    public abstract static class Adapter<T extends SdkTestApp> extends ModuleAdapter<T> {
        private static final List<String> KEYS = Arrays.asList("android.app.Application",
                "com.tordevio.sdk.util.IConfig", "de.greenrobot.event.EventBus",
                "com.android.volley.RequestQueue", "com.tordevio.sdk.auth.SessionManager");
        private final List<String> mKeys = new ArrayList<>(KEYS);

        protected Adapter(Class<T> app, String[] injects, Class<?>[] includes, String... keys) {
            super(app, injects, new Class<?>[0], false, includes, false, true);
            mKeys.addAll(Arrays.asList(keys));
        }

        @Override
        public void getBindings(BindingsGroup map, final T app) {
            for (final String key : mKeys) {
                map.contributeProvidesBinding(key, new ProvidesBinding<Object>(key, false,
                        moduleClass.getSimpleName(), "provide") {
                    @Override
                    public Object get() {
                        return app.provide(key);
                    }
                });
            }
        }
    }
}
