/*
 * Fetches the app configuration from the platform config endpoint and reports the result on the
 * event bus as AppConfigLoadedEvent or AppConfigFailedEvent. The constructor needs an Application
 * that is an InjectingApplication: it injects the bus, request queue and config, then reads the
 * client key and base URL once. execute queues one request. On failure the error listener either
 * gives up or schedules execute again, and mRequestAttempts is shared across those calls.
 */
package com.tordevio.sdk.auth;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class AppConfigManager {
    private static final String LOG_TAG = AppConfigManager.class.getCanonicalName();
    @Inject protected EventBus mEventBus;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected IConfig mConfig;

    protected Application mApplication;

    private String clientKey;
    private String baseUrl;
    private String version;
    /**
     * Counts failed attempts since the last success or final failure, and drives both the retry
     * limit and the growing delay. Success, a 4xx, giving up and clearRetryCount all reset it to
     * 0.
     */
    private int mRequestAttempts = 0;

    private static final int MAX_RETRY = 4;
    /**
     * Base delay in ms, multiplied by the attempt count. Retries wait 3000, 6000 and 9000 ms, and
     * the fourth failure posts AppConfigFailedEvent, so at most four requests go out per run.
     */
    private static final int RETRY_INTERVAL = 3 * 1000;


    public AppConfigManager(Application application) {
        this.mApplication = application;
        ((InjectingApplication) mApplication).getObjectGraph().inject(this);

        this.clientKey = mConfig.getClientKey();
        this.baseUrl = mConfig.getBaseUrl();

    }

    public void clearRetryCount() {
        this.mRequestAttempts = 0;
    }

    public void execute() {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", clientKey);
        headers.put("Accept", "application/json");

        String path = "/apps/platform/config";
        StringBuilder builder = new StringBuilder(baseUrl + path);

        String url = builder.toString();
        Log.d(LOG_TAG, "AppConfig Url: " + url);

        GsonRequest req = new GsonRequest<AppConfig>(
                url,
                AppConfig.class,
                headers,
                new Response.Listener<AppConfig>() {
                    @Override
                    public void onResponse(AppConfig config) {
                        Log.d(LOG_TAG, "Got response from AppConfig service: " + config.usernameLabel);
                        mEventBus.post(new AppConfigLoadedEvent(config));
                        // Resetting here means a later execute starts with a full set of retries.
                        mRequestAttempts = 0;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(LOG_TAG,"Error response from AppConfig service: ", error);

                        //only retry if we got something other than a 4xx error
                        if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                            mEventBus.post(new AppConfigFailedEvent());
                            mRequestAttempts = 0;
                        } else {
                            mRequestAttempts = mRequestAttempts + 1;

                            if (mRequestAttempts < MAX_RETRY) {

                                // The timer cancels itself inside run, so its thread ends after
                                // the single retry instead of staying alive.
                                final Timer t = new Timer();
                                t.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        t.cancel();
                                        execute();
                                    }
                                }, mRequestAttempts * RETRY_INTERVAL);

                            } else {
                                mEventBus.post(new AppConfigFailedEvent());
                                mRequestAttempts = 0;
                            }

                            error.printStackTrace();
                        }

                    }
                });

        mRequestQueue.add(req);
    }

}
