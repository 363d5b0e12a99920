/*
 * Looks up points of interest around a coordinate from the remote service and hands the list to
 * subscribers on the event bus. The client key and base URL are read once at construction, while
 * the session token is read on every call. GsonRequest parses the body into PoisContainer. A
 * missing list is delivered as an empty list, and a request error is only logged, with no event
 * posted.
 */
package com.tordevio.sdk.loads;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.event.PoiListReceivedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PoiManager {

  private static final String LOG_TAG = PoiManager.class.getCanonicalName();

  @Inject protected SessionManager mSessionManager;
  @Inject protected RequestQueue mRequestQueue;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;
  
  protected Application mApplication;

  private String clientKey;
  private String baseUrl;
  private String version;

  public PoiManager(Application app) {
    mApplication = app;
    ((InjectingApplication) mApplication).getObjectGraph().inject(this);
    // Captured once, so config changes after construction are not seen by this instance.
    clientKey = mConfig.getClientKey();
    baseUrl = mConfig.getBaseUrl();
    version = mConfig.getLoadServiceVersion();
  }

  public void execute(double lat, double lng, float radius) {
    String token = mSessionManager.getAuthentication().getToken();
    Map<String,String> headers = new HashMap<String, String>();
    headers.put("Client-Key", clientKey);
    headers.put("Authorization", "Token token=" + token);
    headers.put("Accept", "application/json");

    // Numbers go through their default string forms without encoding. For lat 41.5, lng -87.25 and
    // radius 10.0 this gives "/pois?lat=41.5&lng=-87.25&radius=10.0", and a tiny value such as
    // 0.0001 prints as "1.0E-4".
    StringBuilder builder = new StringBuilder(baseUrl + "/pois")
        .append("?lat=").append(lat)
        .append("&lng=").append(lng)
        .append("&radius=").append(radius);
    String url = builder.toString();
    Log.d(LOG_TAG, "Poi Url: " + url);
    GsonRequest<PoiManager.PoisContainer> req = new GsonRequest<PoiManager.PoisContainer>(
        url,
        PoiManager.PoisContainer.class,
        headers,
        new Response.Listener<PoisContainer>() {
          @Override
          public void onResponse(PoisContainer container) {
            Log.d(LOG_TAG, "Got response from POI service. ");
            List<Poi> pois = container.pois;
            if (pois != null) {
              Log.d(LOG_TAG, "Pois found: " + pois.size());
              // Subscribers always receive a non-null list, empty when the service returned none.
              mEventBus.post(new PoiListReceivedEvent(pois));
            } else {
              Log.i(LOG_TAG, "No pois found within radius.");
              mEventBus.post(new PoiListReceivedEvent(new ArrayList<Poi>()));
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // No event is posted on failure, so a screen waiting for PoiListReceivedEvent gets
            // nothing.
            Log.d(LOG_TAG, "Error response from POI service: ", error);
            error.printStackTrace();
          }
        });
    mRequestQueue.add(req);
  }

  /**
   * Gson maps the JSON key "pois" onto the field of the same name.
   */
  private class PoisContainer {
    public List<Poi> pois;

    public PoisContainer() {}
  }
}
