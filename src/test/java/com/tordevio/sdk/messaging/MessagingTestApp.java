package com.tordevio.sdk.messaging;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.stub.StubServer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test application: its graph (MessagingTestApp$$ModuleAdapter, including MessagingModule) gives
 * the messaging SDK a config pointing at a stub server, a real Volley queue, a bus and a session
 * signed in as jsmith.
 */
public class MessagingTestApp extends InjectingApplication {
    StubServer mServer;
    IConfig mConfig;
    EventBus mBus = new EventBus();
    RequestQueue mQueue;
    SessionManager mSession = new SessionManager();
    final List<Object> mEvents = Collections.synchronizedList(new ArrayList<Object>());

    @Override
    public void onCreate() {
        try {
            mServer = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        final String url = mServer.getUrl();
        mConfig = (IConfig) Proxy.newProxyInstance(getClassLoader(), new Class<?>[] { IConfig.class },
                (proxy, method, args) -> method.getName().equals("getBaseUrl") ? url : "messaging-test");
        mQueue = Volley.newRequestQueue(this);
        mServer.addToken("token-1", "jsmith");
        Authentication auth = new Authentication();
        auth.setToken("token-1");
        mSession.setAuthentication(auth);
        mBus.register(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        mServer.stop();
        super.onTerminate();
    }

    @Override
    protected List<Object> getModules() {
        List<Object> modules = super.getModules();
        modules.add(this);
        return modules;
    }

    Object provide(String key) {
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

    /** Runs the main looper until an event of the type arrives (within 20 s) and returns it. */
    @SuppressWarnings("unchecked")
    <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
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
}
