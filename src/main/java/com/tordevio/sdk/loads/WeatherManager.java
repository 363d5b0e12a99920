/*
 * Requests current weather for a list of stops from the server's weather endpoint and hands the
 * results to subscribers through the EventBus. The constructor injects dependencies and caches the
 * client key and base URL. execute builds auth headers and a JSON array body, then sends a POST
 * through Volley. The response listener fills in missing expiry times before posting a
 * WeatherDataReceivedEvent. Subscribers tell the outcomes apart by the event's list: filled on
 * success, empty when the response has no weather list, and null when the request failed.
 */
package com.tordevio.sdk.loads;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class WeatherManager {

  @Inject protected SessionManager mSessionManager;
  @Inject protected RequestQueue mRequestQueue;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  private static final String LOG_TAG = WeatherManager.class.getCanonicalName();

  /**
   * The same Gson instance uses this format to write the request body and, through GsonRequest, to
   * read dates in the response.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSZ";
  private String clientKey;
  private String baseUrl;
  private String version;

  protected Application mApplication;

  public WeatherManager(Application app) {
    mApplication = app;

    InjectingApplication applicationSingleton = (InjectingApplication) app;
    applicationSingleton.getObjectGraph().inject(this);

    // The client key and base URL are read only once, so later config changes do not reach this
    // instance.
    clientKey = mConfig.getClientKey();
    baseUrl = mConfig.getBaseUrl();
  }


  /**
   * @param stops A list of stops to receive weather info about.
   * @param tempUnit temperature unit; not sent with the request
   */
  public void execute(List<Stop> stops, String tempUnit) {

    // getAuthentication must return non-null here; the token is read again on each call.
    String token = mSessionManager.getAuthentication().getToken();
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Client-Key", clientKey);
    headers.put("Authorization", "Token token=" + token);
    // When version is set, it is added as an Accept parameter, for example "application/json;
    // version=2".
    if (version != null) {
      headers.put("Accept", "application/json; version=" + version);
    } else {
      headers.put("Accept", "application/json");
    }

    // Now get all the weather data
    String url = baseUrl + "/weather";
    // Build the POST body, that's an array of json objects each with "zip", "lat", and "lng"
    GsonBuilder gsonb = new GsonBuilder();
    gsonb.setDateFormat(DATE_FORMAT);
    Gson gson = gsonb.create();
    JsonArray jarray = new JsonArray();
    for (Stop stop : stops) {
      double lat = 0;
      double lng = 0;
      if (stop.getLocation() != null) {
        // Coordinates arrive as strings and are parsed here. A non-numeric value throws
        // NumberFormatException out of execute before any request is queued.
        lat = Double.parseDouble(stop.getLocation().getLatitude());
        lng = Double.parseDouble(stop.getLocation().getLongitude());

      }
      String zip = stop.getPostalCode();

      // Add zip, lat, and lng to weather data request
      JsonObject json = new JsonObject();
      json.addProperty("zip", zip);
      // A coordinate equal to 0 is left out, and so are both coordinates of a stop with no
      // location. For zip "60601", lat "41.88" and lng "-87.63", the object is
      // {"zip":"60601","lat":41.88,"lng":-87.63}; with no location it is just {"zip":"60601"}.
      if (lat != 0) {
        json.addProperty("lat", lat);
      }
      if (lng != 0) {
        json.addProperty("lng", lng);
      }

      jarray.add(json);
    }
    String body = gson.toJson(jarray);

    Log.d(LOG_TAG, "Weather Url: " + url);
    Log.d(LOG_TAG, "Weather body: " + body);
    GsonRequest req = new GsonRequest<WeatherContainer>(gson, Request.Method.POST, url, WeatherContainer.class, headers, body, new Response.Listener<WeatherContainer>() {
      @Override
      public void onResponse(WeatherContainer container) {
        Log.d(LOG_TAG, "Got response from Weather service. ");
        // Gson maps the response's top-level "weather" array onto this list.
        List<WeatherData> items = container.weather;
        if (items != null) {
          Log.d(LOG_TAG, "Weather items found: " + items.size());
          for (WeatherData wd : items) {
            // Default to 4 hour expiration
            if (wd.expiresAt == null) {
              // A DateTime built without arguments holds the current time, so a report without
              // expires_at expires four hours after it arrives.
              DateTime dt = new DateTime().plusHours(4);
              wd.expiresAt = dt.toDate();
            }
          }
          mEventBus.post(new WeatherDataReceivedEvent(items));
        } else {
          Log.i(LOG_TAG, "No weather found.");
          // send event anyway with an empty list
          mEventBus.post(new WeatherDataReceivedEvent(new ArrayList<WeatherData>()));
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d(LOG_TAG, "Error response from Weather service: ", error);
        error.printStackTrace();
        // A null list marks failure, which is different from the empty list posted when the
        // response has no weather array.
        mEventBus.post(new WeatherDataReceivedEvent(null));
      }
    });
    mRequestQueue.add(req);
  }

  @SuppressWarnings("unused")
  private WeatherData getWeather(int hasWeather) {
    WeatherData wd = null;
    switch (hasWeather) {
      case 0:
        // No weather
        wd = new WeatherData();
        break;
      case 1:
        // Weather
        wd = new WeatherData();
        wd.description = "Mostly sunny";
        wd.temperature = 75f;
        wd.temperatureUnits = "F";
        wd.detailsUrl = "http://openweathermap.org/city/2988507";
        wd.updatedAt = new Date();
        break;
      case 2:
        wd = new WeatherData();
        wd.description = "Thunderous lightning";
        wd.temperature = 47f;
        wd.temperatureUnits = "F";
        wd.detailsUrl = "http://openweathermap.org/city/2988507";
        wd.updatedAt = new Date();
        break;
      case 4:
        // Snow
        wd = new WeatherData();
        wd.description = "Snow Furries";
        wd.temperature = 25f;
        wd.temperatureUnits = "F";
        wd.detailsUrl = "http://openweathermap.org/city/2988507";
        wd.updatedAt = new Date();
        break;
      default:
        break;
    }
    return wd;
  }

  /**
   * Private Gson target for the response body; only its weather field is read.
   */
  private class WeatherContainer {
    public WeatherContainer() {}

    public List<WeatherData> weather;
  }
}
