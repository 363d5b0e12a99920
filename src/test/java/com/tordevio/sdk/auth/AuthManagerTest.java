/*
 * Tests AuthManager with its fields set by hand rather than injected: a real Volley queue aimed at
 * a StubServer, a private EventBus, a fixed IConfig and a new SessionManager. Each test calls
 * login or verify and then blocks in next() until the outcome event arrives. The Events subscriber
 * puts that event on a blocking queue from whatever thread the bus posts on.
 */
package com.tordevio.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.ExecutorDelivery;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.stub.StubServer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AuthManager against the stub server: sign-in, a wrong password, a stale token. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private StubServer mServer;
    private RequestQueue mQueue;
    private AuthManager mAuth;
    private final Events mEvents = new Events();

    /** Receives the outcome events; public, as EventBus calls it by reflection. */
    public static class Events {
        /**
         * A blocking queue lets the test thread wait while events are added from the delivery
         * thread.
         */
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        public void onEvent(LoginSucceededEvent e) { received.add(e); }
        public void onEvent(LoginFailedEvent e) { received.add(e); }
        public void onEvent(VerifyFailedEvent e) { received.add(e); }
    }

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // Responses are delivered on a plain thread instead of the main looper.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new ExecutorDelivery(Executors.newSingleThreadExecutor()));
        // Without start the queue's dispatcher threads never run, and requests would wait forever.
        mQueue.start();
        EventBus bus = new EventBus();
        bus.register(mEvents);
        // All four fields must be set before login or verify is called, since the manager is not
        // injected here.
        mAuth = new AuthManager();
        mAuth.mEventBus = bus;
        mAuth.mConfig = config(mServer.getUrl());
        mAuth.mRequestQueue = mQueue;
        mAuth.mSessionManager = new SessionManager();
    }

    @After
    public void tearDown() {
        // Stops the queue's threads and the server so nothing carries over into the next test.
        mQueue.stop();
        mServer.stop();
    }

    @Test
    public void signInPostsTheSeedUserWithAWorkingToken() throws Exception {
        mAuth.login(credentials("jsmith", "trucker1"));

        Authentication auth = next(LoginSucceededEvent.class).getAuthentication();
        assertEquals("jsmith", auth.getUsername());
        // The returned token must be one the server itself maps back to jsmith, not just any
        // string.
        assertEquals("jsmith", mServer.userForToken(auth.getToken()));
        assertTrue(auth.getMenu().size() > 0);
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws Exception {
        mAuth.login(credentials("jsmith", "wrong"));

        LoginFailedEvent failed = next(LoginFailedEvent.class);
        assertTrue(failed.isBadLogin());
        // The message comes from the server's reply, unchanged.
        assertEquals("Incorrect username or password.", failed.getMessage());
    }

    @Test
    public void verifyOfAStaleTokenFails() throws Exception {
        // This token was never registered with the server, so verification must be refused.
        Authentication stale = new Authentication();
        stale.setToken("tok-stale");
        mAuth.verify(stale);

        assertTrue(next(VerifyFailedEvent.class).isBadLogin());
    }

    /**
     * Waits up to 20 seconds. On timeout poll returns null, which casts without error, so the
     * caller fails on first use; an event of another type arriving first throws
     * ClassCastException.
     */
    private <T> T next(Class<T> type) throws InterruptedException {
        return type.cast(mEvents.received.poll(20, TimeUnit.SECONDS));
    }

    /**
     * Builds the username and password parameters that login takes.
     */
    private static Map<String, String> credentials(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    /**
     * Every base URL points at the stub server; the other settings are fixed values.
     */
    private static IConfig config(final String url) {
        return new IConfig() {
            public String getTag() { return "test"; }
            public String getBaseUrl() { return url; }
            public String getDriveAxleBaseUrl() { return url; }
            public String getDriverPortalBaseUrl() { return url; }
            public String getMessagingBaseUrl() { return url; }
            public String[] getGCMSenderIds() { return new String[] {"1"}; }
            public String getClientKey() { return "test-key"; }
            public String getLoadServiceVersion() { return "3"; }
            public String getDeviceId() { return "device"; }
            public String getDeviceVersion() { return "1"; }
            public String getAppName() { return "Test"; }
            public String getAppVersion() { return "1.0"; }
            public String getDeviceName() { return "Robolectric"; }
            public String getOsVersion() { return "Android"; }
            public String getDensity() { return "1.0"; }
        };
    }
}
