/*
 * Talks to two backends over Volley. login and verify post form data to the main service's
 * /authenticate, while authenticateDriveAxle and verifyDriveAxle create and refresh a session on a
 * second service at getDriveAxleBaseUrl. Every outcome is reported as an event on the injected
 * EventBus rather than returned, and second-service results are stored on the SessionManager's
 * current Authentication. All four @Inject fields must be filled before any method runs, since
 * each request reads the config, bus and queue.
 */
package com.tordevio.sdk.auth;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.event.DriveAxleAuthFailedEvent;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifyFailedEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginStartedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifyStartedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class AuthManager {
    private static final String TAG = "eleos-mobile-sdk.auth";

    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected SessionManager mSessionManager;

    /**
     * Static and shared by all instances. The naming policy maps camelCase fields to snake_case
     * keys, so userAuthentication reads the JSON key user_authentication.
     */
    protected static Gson sGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * These wrappers match the response envelopes: the main service nests the user under user, and
     * the second service nests its data under user_authentication.
     */
    private class DriveAxleResponseContainer {
        public DriveAxleAuthentication userAuthentication;
    }

    private class IdentityContainer {
        public Authentication user;
    }

    /**
     * Shape of a 4xx body read by parseErrorMessage; only its message field is used.
     */
    private class ErrorMessage {
        public String message;
    }

    /**
     * The caller's params become the form body unchanged, and LoginStartedEvent is posted before
     * the request is queued.
     */
    public void login(final Map<String,String> params) {
        Log.i(mConfig.getTag(), "Authenticating with "+ mConfig.getBaseUrl());

        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Accept", "application/json; deep_objects=true");
        headers.put("User-Agent", getUserAgent());
        FormRequest req = new FormRequest(
                Request.Method.POST,
                mConfig.getBaseUrl() + "/authenticate",
                params,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Authentication auth = parseResponse(response);
                        Log.i(TAG, "Authentication succeeded: " + auth);
                        mEventBus.post(new LoginSucceededEvent(auth));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "Authentication failed: " + error.getMessage());
                        String errorMessage = null;

                        // 4xx responses are flagged and carry the server's error message;
                        // other failures, such as a 0 status or a network timeout, are not
                        if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                            if (error.networkResponse.data != null) {
                                // parseErrorMessage returns null when the body can't be read as
                                // JSON with a message, so the event may carry a null message even
                                // for a 4xx.
                                errorMessage = parseErrorMessage(error.networkResponse.data);
                            }

                            mEventBus.post(new LoginFailedEvent(error, true, errorMessage));
                        } else {
                            mEventBus.post(new LoginFailedEvent(error, false, errorMessage));
                        }
                    }
                });

        // 20 s timeout with one retry. Volley adds the timeout times the multiplier on retry, so
        // the second try waits 40 s.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        // Started is posted before queuing so listeners see it ahead of any success or failure
        // event.
        mEventBus.post(new LoginStartedEvent());
        mRequestQueue.add(req);
    }

    /**
     * Passes a fresh map, so the two-argument form's changes to params stay private here.
     */
    public void verify(final Authentication prevAuthentication) {
        verify(prevAuthentication, new HashMap<String,String>());
    }

    /**
     * Reuses /authenticate with the stored token instead of credentials. The given params map is
     * changed in place: token is always added, and custom is added as JSON only when the previous
     * authentication has custom data.
     */
    public void verify(final Authentication prevAuthentication, Map<String,String> params) {
        Log.d(TAG, "Verifying with " + mConfig.getBaseUrl());

        // prevAuthentication must be non-null, and its token replaces any token already in params.
        params.put("token", prevAuthentication.getToken());

        if (prevAuthentication.getCustom() != null) {
            String customJson = sGson.toJson(prevAuthentication.getCustom());
            Log.d(TAG, "Custom verify data: "+customJson);
            params.put("custom", customJson);
        }

        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Accept", "application/json; deep_objects=true");
        headers.put("User-Agent", getUserAgent());
        FormRequest req = new FormRequest(
                Request.Method.POST,
                mConfig.getBaseUrl() + "/authenticate",
                params,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Authentication auth = parseResponse(response);

                        // copy the drive axle authentication, if any
                        auth.setDriveAxleAuthentication(prevAuthentication.getDriveAxleAuthentication());

                        Log.i(TAG, "Verify succeeded: " + auth);
                        mEventBus.post(new VerifySucceededEvent(auth));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "Verify failed: " + error.toString());

                        // 4xx responses are flagged; other failures, such as a network timeout, are not
                        if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                            mEventBus.post(new VerifyFailedEvent(error, true));
                        } else {
                            mEventBus.post(new VerifyFailedEvent(error, false));
                        }
                    }
                });

        mEventBus.post(new VerifyStartedEvent());
        mRequestQueue.add(req);
    }

    /**
     * Exchanges the client key and the main-service token for a second-service session. A null
     * auth sends nothing and posts no event.
     */
    public void authenticateDriveAxle(Authentication auth) {
        if (auth != null) {
            Log.d(TAG, "Authenticating with Drive Axle at " + mConfig.getDriveAxleBaseUrl());

            Map<String,String> headers = new HashMap<String,String>();
            headers.put("User-Agent", getUserAgent());

            Map<String,String> params = new HashMap<String,String>();
            // The bracketed keys nest both tokens under user_authentication in the form body.
            params.put("user_authentication[sdk_client_token]", mConfig.getClientKey());
            params.put("user_authentication[sdk_user_token]", auth.getToken());

            FormRequest req = new FormRequest(Request.Method.POST,
                    mConfig.getDriveAxleBaseUrl() + "/user_authentication",
                    params,
                    headers,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DriveAxleAuthentication driveAxleAuth = parseDriveAxleResponse(response);
                            Log.i(TAG, "Drive Axle authentication succeeded: " + driveAxleAuth);

                            // attach the result to the current session's Authentication
                            Authentication auth = mSessionManager.getAuthentication();
                            // The result is stored on the session's Authentication, not on the
                            // auth argument, which may be a different object.
                            if (auth != null) {
                                auth.setDriveAxleAuthentication(driveAxleAuth);
                            }

                            // The event carries the session's Authentication, which is null when
                            // no session exists even though the request succeeded.
                            mEventBus.post(new DriveAxleAuthSucceededEvent(auth));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "Drive Axle authentication failed: " + error.toString());

                            // clear the drive axle authentication on the current session
                            Authentication auth = mSessionManager.getAuthentication();
                            if (auth != null) {
                                auth.setDriveAxleAuthentication(null);
                            }

                            // 4xx responses are flagged; other failures, such as a network timeout, are not
                            if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                                mEventBus.post(new DriveAxleAuthFailedEvent(error, true));
                            } else {
                                mEventBus.post(new DriveAxleAuthFailedEvent(error, false));
                            }
                        }
                    });

            // 2.5 s timeout with up to three retries. Each retry adds 1.5 times the current
            // timeout, so the tries wait 2500, 6250, 15625 and 39062 ms.
            req.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.5f));
            mRequestQueue.add(req);
        }
    }

    /**
     * Verifies without push registration, so no gcm fields are sent.
     */
    public void verifyDriveAxle(Authentication auth) {
        verifyDriveAxle(auth, null);
    }
    /**
     * Refreshes the second-service session, passing its access token in the query string. auth
     * must be non-null. When it has no second-service authentication, nothing is sent and no event
     * is posted.
     */
    public void verifyDriveAxle(Authentication auth, String gcmRegistrationId) {
        Log.d(TAG, "Verifying with Drive Axle");

        if (auth.getDriveAxleAuthentication() != null) {
            Map<String,String> headers = new HashMap<String,String>();
            headers.put("Accepts", "application/json");
            headers.put("User-Agent", getUserAgent());

            Map<String,String> params = new HashMap<String,String>();
            // Both gcm fields are sent together, and only when a registration id is given;
            // otherwise the form body is empty.
            if (gcmRegistrationId != null) {
                params.put("user_authentication[gcm_registration_id]", gcmRegistrationId);
                params.put("user_authentication[gcm_enabled]", "1");
            }

            FormRequest req = new FormRequest(Request.Method.PUT,
                    mConfig.getDriveAxleBaseUrl() +
                            "/user_authentication/verify.json?auth_token=" +
                            auth.getDriveAxleAuthentication().getAccessToken(),
                    params,
                    headers,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DriveAxleAuthentication driveAxleAuth = parseDriveAxleResponse(response);
                            Log.i(TAG, "Drive Axle verify succeeded: " + driveAxleAuth);

                            // attach the result to the current session's Authentication
                            Authentication auth = mSessionManager.getAuthentication();
                            // As in authenticateDriveAxle, the result goes onto the session's
                            // Authentication rather than the auth argument.
                            if (auth != null) {
                                auth.setDriveAxleAuthentication(driveAxleAuth);
                            }

                            mEventBus.post(new DriveAxleVerifySucceededEvent(auth));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "Drive Axle verify failed: " + error.toString());

                            // clear the drive axle authentication on the current session
                            Authentication auth = mSessionManager.getAuthentication();
                            if (auth != null) {
                                auth.setDriveAxleAuthentication(null);
                            }

                            // 4xx responses are flagged; other failures, such as a network timeout, are not
                            if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                                mEventBus.post(new DriveAxleVerifyFailedEvent(error, true));
                            } else {
                                mEventBus.post(new DriveAxleVerifyFailedEvent(error, false));
                            }
                        }
                    });

            // Same 2.5 s start and three retries as authenticateDriveAxle, but each retry doubles:
            // 2500, 7500, 22500 and 67500 ms.
            req.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 2f));
            mRequestQueue.add(req);
        }
    }

    /**
     * Unwraps the user object from the main service's JSON; a body without a user key gives null.
     */
    protected Authentication parseResponse(String response) {
        return sGson.fromJson(response, IdentityContainer.class).user;
    }

    /**
     * Does the same unwrapping for the second service's user_authentication object.
     */
    protected DriveAxleAuthentication parseDriveAxleResponse(String response) {
        return sGson.fromJson(response, DriveAxleResponseContainer.class).userAuthentication;
    }

    /**
     * Decodes the body as UTF-8 and reads its message field. Any failure while decoding or parsing
     * is logged and yields null rather than an exception.
     */
    protected String parseErrorMessage(byte[] data) {
        String errorMessage = null;
        String errorString = null;

        try {
            errorString = new String(data, "UTF-8");
            Log.d(TAG, "Got error string: " + errorString);
            ErrorMessage errorMsg = sGson.fromJson(errorString, ErrorMessage.class);
            errorMessage = errorMsg.message;

        } catch(Exception e) {
            Log.w(TAG, "Error handler error response: " + e.getMessage());
        }

        return errorMessage;
    }

    /**
     * Builds a header of the form Name/Version (Device; OsVersion; Scale/Density) from the config
     * values; every request in this class sends it.
     */
    protected String getUserAgent() {
        return String.format("%s/%s (%s; %s; Scale/%s)",
                mConfig.getAppName(),
                mConfig.getAppVersion(),
                mConfig.getDeviceName(),
                mConfig.getOsVersion(),
                mConfig.getDensity());
    }
}
