/*
 * Polls the server's driver_status endpoint and reports the driving flag and hours-of-service data
 * to registered callbacks. begin marks the manager active, drops any pending timer task and queued
 * request, and calls execute. execute sends an authenticated Volley request whose listeners
 * schedule the next execute on a java.util.Timer. On success the delay is the earlier of the
 * response's refreshAt and its recheck interval; on error it is a fixed ten seconds. cancel clears
 * callbacks and marks the manager inactive, so later responses neither reschedule nor notify. The
 * constructor needs an InjectingApplication, since it injects its own fields before reading the
 * client key and base URL.
 */
package com.tordevio.app.inmotion;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.app.R;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class DriverStatusManager {

    private static final String LOG_TAG = "eleos.inmotion." + DriverStatusManager.class.getSimpleName();

    /**
     * Serves both as the retry delay after an error and as the request timeout: 10 * 1000 = 10000
     * ms.
     */
    private static final int    DEFAULT_INTERVAL = 10 * 1000;
    
    protected Application mApplication;

    private TimerTask    mTimerTask;
    private Timer        mTimer;
    /**
     * Both response listeners check this; once it is false, a response still updates mDriving but
     * schedules nothing and notifies no one.
     */
    private boolean      mActive = false;
    private List<Callback> mCallbacks;
    /**
     * Last reported driving flag; null before the first response and after any error.
     */
    private Boolean 	 mDriving;
    @Inject protected EventBus                  mEventBus;
    @Inject protected SessionManager            mSessionManager;
    @Inject protected RequestQueue              mRequestQueue;
    @Inject protected IConfig                   mConfig;
    
    private String 	clientKey;
    private String 	baseUrl;
    private String 	version;
    private boolean mTestFlag = false;
    
    public interface Callback {
        public void updateStatus(Boolean drivingStatus, HOSInfo hosInfo);
    }
    
    @SuppressWarnings("unused")
	private class AppConfig {
    	@SerializedName("logout_selector") String logoutSelector;
    	@SerializedName("spinner_selector") String spinnerSelector;
    }
    
    @SuppressWarnings("unused")	
	private class StatusResponse {
    	Boolean driving;
    	@SerializedName("recheck_interval_ms") int recheckInterval;
    	@SerializedName("refresh_at") Date refreshAt;
    	List<LineItem> hoursOfService;
    	@SerializedName("hours_of_service_url") String hosUrl;
    	Date expires;
    	@SerializedName("app_config") AppConfig appConfig;

    	public StatusResponse() {}
    }
       
    
    private final class DriverStatusTimerTask extends TimerTask {
        @Override
        public void run() {
			execute();
        }
    }

    /**
     * Injection must happen before mConfig is read, and the cast throws ClassCastException unless
     * the application is an InjectingApplication.
     */
    public DriverStatusManager(Application application) {
        mApplication = application;
        ((InjectingApplication)mApplication).getObjectGraph().inject(DriverStatusManager.this);
        clientKey = mConfig.getClientKey();
        baseUrl	= mConfig.getBaseUrl();
        // One Timer thread per manager; every scheduled poll runs execute on it, while the first
        // execute runs on the thread that calls begin.
        mTimer = new Timer();
    }

    public void addCallback(Callback callback) {
        if (mCallbacks == null) mCallbacks = new ArrayList<Callback>();
        mCallbacks.add(callback);
    }
    
    public void removeCallback(Callback callback) {
        if (mCallbacks != null) mCallbacks.remove(callback);
    }
    
    public Boolean isDriving() {
        return mDriving;
    }
    
	private void execute() {
		// With no authentication nothing is sent and no next poll is scheduled, so polling stays
		// stopped until begin is called again.
		if(mSessionManager.getAuthentication() != null) {
			
			String token = mSessionManager.getAuthentication().getToken();
		    Map<String, String> headers = new HashMap<String, String>();
		    headers.put("Client-Key", clientKey);
		    headers.put("Authorization", "Token token=" + token);
		    // Accept carries a version parameter only when version is set.
		    if (version != null) headers.put("Accept", "application/json; version=" + version);
		    else headers.put("Accept", "application/json");
			
		    String url = baseUrl + "/driver_status";
		    
		    GsonRequest<StatusResponse> req = new GsonRequest<StatusResponse>(url, StatusResponse.class, headers, new Response.Listener<StatusResponse> () {
		    	
				@Override
				public void onResponse(StatusResponse response) {
					Log.d(LOG_TAG, "DriverStatus: Driving: " + response.driving + ", Interval: " + response.recheckInterval);
					mDriving = response.driving;
					
					if (mActive) {
						// A fresh task is needed each time because a TimerTask can be scheduled
						// only once; purge drops cancelled tasks from the timer queue.
						mTimerTask = new DriverStatusTimerTask();
						mTimer.purge();
						
						HOSInfo hos = getHOS(response);
						Date now = new Date();
						// Milliseconds from now until the server's refreshAt time.
						long interval = hos.refreshAt.getTime() - now.getTime();
						Log.d(LOG_TAG, "Interval: " + interval);
						
						// If refreshAt has already passed, check again almost immediately.
						if (interval < 0) 
							interval = 100; //0.1 sec
						
						// If the server is going to send us a more recent status, then use that.
						if (interval < response.recheckInterval) {
							// Example: refreshAt 5 s away with a 30000 ms recheck gives 5000 <
							// 30000, so the poll runs in 5 s; a passed refreshAt becomes 100 ms,
							// which also wins over any recheck interval above 100.
							Log.d(LOG_TAG, "Using refreshAt");
							mTimer.schedule(mTimerTask, interval);
						} else {
						    Log.d(LOG_TAG, "Using recheckInterval");
				            mTimer.schedule(mTimerTask, response.recheckInterval);
						}
						
				        // Let our callbacks know about the new status.
				        if (mCallbacks != null) {
				            for (Callback callback : mCallbacks) callback.updateStatus(mDriving, hos); 
				        }
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d(LOG_TAG, "Error response from DriverStatus service: ", error);
					error.printStackTrace();
					mDriving = null;
					
					if (mActive) {
						mTimerTask = new DriverStatusTimerTask();
						mTimer.purge();
						// Errors retry after the fixed DEFAULT_INTERVAL, whatever the last recheck
						// interval was.
						mTimer.schedule(mTimerTask, DEFAULT_INTERVAL);
						
				        // Let our callbacks know about the new status.
				        if (mCallbacks != null) {
				            for (Callback callback : mCallbacks) {
				            	HOSInfo hos = new HOSInfo();
				            	hos.setState(HOSInfo.State.FAILED);
				            	// Callbacks get a null status here, which HOSService treats like a
				            	// failed update, keeping its previous data.
				            	callback.updateStatus(mDriving, null);
				            }
				        }
					}
				}
		    });
		    
		    // Timeout 10000 ms with one retry; Volley grows the timeout by the 1.0 multiplier, so
		    // the retry waits up to 20000 ms.
		    req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_INTERVAL, 
		            1, 
		            1.0f));
		    // Tagging with the manager lets begin drop any queued request through cancelAll.
		    req.setTag(DriverStatusManager.this);

			mRequestQueue.add(req);
		}
	}

	public void begin() { 
		Context context = mApplication.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefTest = preferences.getString(context.getString(R.string.pref_key_inmotion_test), "Normal");
        mTestFlag = "Random".equalsIgnoreCase(prefTest);
        
        mActive = true;
        // Restarting cancels the pending timer task and any queued request, so only the new
        // execute chain stays live.
        if (mTimerTask != null) mTimerTask.cancel();
        mRequestQueue.cancelAll(DriverStatusManager.this);
        execute();
    }
    
    public void cancel() {
        Log.d(LOG_TAG, "cancel()");
        // A request already queued still completes, but its listener finds mActive false and only
        // updates mDriving.
        mActive = false;
        if (mCallbacks != null) mCallbacks.clear();
        if (mTimerTask != null) mTimerTask.cancel();
        if (mTimer != null) mTimer.purge();
    }

    public boolean isActive() {
       return mActive;
    }
    
    /**
     * Copies the response into a new HOSInfo marked CURRENT, sharing the response's item list
     * rather than copying it; a missing app_config leaves both selectors null.
     */
    public HOSInfo getHOS(StatusResponse status) {
		HOSInfo hosInfo = new HOSInfo();
		hosInfo.hosItems = status.hoursOfService;
		hosInfo.refreshAt = status.refreshAt;
		hosInfo.expires = status.expires;
		hosInfo.url = status.hosUrl;
		hosInfo.logoutSelector = status.appConfig == null ? null : status.appConfig.logoutSelector;
		hosInfo.spinnerSelector = status.appConfig == null ? null : status.appConfig.spinnerSelector;
	    hosInfo.setState(HOSInfo.State.CURRENT);
		return hosInfo;
    }
    
    private boolean getRandomBoolean() {
    	Random r = new Random();
        return r.nextBoolean();
    }
}
