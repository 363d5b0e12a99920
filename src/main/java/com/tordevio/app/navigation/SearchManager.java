/*
 * Runs HERE place searches and geocoding, and a two-step corridor lookup for points of interest
 * along a route, and keeps a capped set of past search terms in shared preferences. geocode and
 * search execute HERE requests asynchronously. When a request yields results, they put the term in
 * mSearchTerm and call saveSearchTerm, which stores it and clears the field again.
 * corridorSearchShort posts the route geometry through Volley to obtain an href, and its response
 * starts corridorSearch, which fetches that URL and turns the items into PoiAlert objects for the
 * PoiCallback. The constructor's object-graph injection must finish before any request uses
 * mRequestQueue.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.app.Application;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.GsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.search.DiscoveryLink;
import com.here.android.mpa.search.DiscoveryRequest;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.GeocodeRequest;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.SearchRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class SearchManager {
  private static final String LOG_TAG = SearchManager.class.getCanonicalName();

  /**
   * Manifest metadata keys read through getMetaData; the two values become the app_id and app_code
   * query parameters of the corridor URL.
   */
  private static final String HERE_APP_ID_KEY = "com.here.android.maps.appid";
  private static final String HERE_APP_CODE_KEY = "com.here.android.maps.apptoken";
  /**
   * Preference key under which the saved terms are stored as a string set.
   */
  private static final String SAVED_SEARCHES_KEY = "SAVED_SEARCHES_KEY";
  private static final String CORRIDOR_SEARCH_URL = "https://places.cit.api.here.com/places/v1/browse/by-corridor/short";
  private static final int DISTANCE_FROM_ROUTE = 1000;

  @Inject protected RequestQueue mRequestQueue;
  @Inject protected EventBus mEventBus;

  private Application mApplication;
  private SharedPreferences mPreferences;
  /**
   * Pending term handed from a successful search or geocode to saveSearchTerm, which clears it
   * afterwards.
   */
  private String mSearchTerm;

  public enum SearchError { NO_RESULTS_FOUND, ERROR }
  public enum GeocodeError { NO_RESULTS_FOUND, ERROR }

  public interface GeocodeCallback {
    void onGeocodeSuccess(Stop stop);
    void onGeocodeError(GeocodeError error);
  }

  public interface SearchCallback {
    void onResults(List<PlaceLink> results);
    void onSearchError(SearchError error);
  }

  public interface PoiCallback {
    void onPoiResults(List<PoiAlert> results);
  }

  /**
   * Injection runs here so that mRequestQueue and mEventBus are set before any method can use
   * them.
   */
  public SearchManager(Application app) {
    mApplication = app;
    mApplication.getObjectGraph().inject(this);

    mPreferences = mApplication.getSharedPreferences("eleos", Context.MODE_PRIVATE);
  }

  /**
   * Adds mSearchTerm to the stored set and writes the set back. The caller must set mSearchTerm
   * first, because new String(mSearchTerm) cannot take null. A fresh HashSet is edited because the
   * set returned by getStringSet must not be modified.
   */
  private void saveSearchTerm() {
    Set<String> searches = new HashSet(mPreferences.getStringSet(SAVED_SEARCHES_KEY, new HashSet<String>()));

    if (searches != null) {
      if (searches.contains(mSearchTerm)) {
        Log.d(LOG_TAG, "Search term already saved: " + mSearchTerm);
      }
      else if(searches.size() > 25) {
        Log.d(LOG_TAG, "Search limit exceeded, not saved: " + mSearchTerm);
      }
      else {
        searches.add(new String(mSearchTerm));
        Log.d(LOG_TAG, "Saving search term: " + mSearchTerm);
      }
    }

    Log.d(LOG_TAG, "Saved search count: " + searches.size());

    // Stick it in shared prefs
    SharedPreferences.Editor editor = mPreferences.edit();
    editor.putStringSet(SAVED_SEARCHES_KEY, searches);
    // The set is written back even when nothing changed, and commit performs the write
    // synchronously on the calling thread.
    editor.commit();

    mSearchTerm = null;
  }

  /**
   * A string that parses as "lat,lng" is answered immediately without a request, and in that case
   * callback is used without a null check, so it must be non-null. Any other string is geocoded
   * within a radius of 500000 around center.
   */
  public void geocode(String searchStr, GeoCoordinate center, GeocodeCallback callback) {

    Stop stop = checkLatLng(searchStr);
    if (stop != null) {
      // Don't search for a string that is really lat,lng
      callback.onGeocodeSuccess(stop);
    }
    else {
      mSearchTerm = searchStr;
      // GeocodeListener copies mSearchTerm when it is constructed, so the assignment on the line
      // above must come first.
      ResultListener<List<Location>> listener = new GeocodeListener(callback);
      GeocodeRequest req = new GeocodeRequest(searchStr);
      // center the search near the provided center
      req.setSearchArea(center, 500000);
      ErrorCode errorCode = req.execute(listener);
      // When execute itself fails, the pending term is cleared and the callback gets ERROR.
      if (errorCode != ErrorCode.NONE) {
        Log.d(LOG_TAG, "Geocode failed.");
        mSearchTerm = null;
        if (callback != null) {
          callback.onGeocodeError(GeocodeError.ERROR);
        }
      }
    }
  }

  /**
   * Returns a Stop only when the string splits on commas into exactly two parts and Coordinate
   * accepts them. Any exception leaves null. For example, "1,2,3" gives three parts and "12.5,"
   * gives one, because split drops the trailing empty part, so both return null.
   */
  private Stop checkLatLng(String locStr) {

    Stop stop = null;

    if (locStr != null && locStr.contains(",") && locStr.split(",").length == 2) {
      String [] vals = locStr.split(",");
      stop = new Stop();
      try {
        Coordinate coord = new Coordinate(vals[0], vals[1]);
        stop.setLocation(coord);
      }
      catch(Exception e) {
        stop = null;
      }
    }

    return stop;
  }

  /**
   * Returns the set from getStringSet as it is, so callers must not modify it. The '|'-joined
   * string only feeds the log.
   */
  public Set<String> getSavedSearches() {

    Set<String> searches = mPreferences.getStringSet(SAVED_SEARCHES_KEY, new HashSet<String>());

    StringBuilder bldr = new StringBuilder();
    for(String search : searches) {
      bldr.append(search).append("|");
     }
    Log.d(LOG_TAG, "Found searches: " + bldr.toString());

    return searches;
  }

  /**
   * Results arrive asynchronously. Only PLACE items are returned; DISCOVERY links are logged and
   * dropped. An empty page reports only NO_RESULTS_FOUND.
   */
  public void search(final String searchTerm, GeoBoundingBox boundingBox, final SearchCallback callback) {

    // Restrict the search to the given viewport
    DiscoveryRequest req = new SearchRequest(searchTerm).setMapViewport(boundingBox);
    // A failed request reaches no NO_RESULTS_FOUND path: the error branch leaves results empty,
    // and the code below then reports ERROR. A page that holds only DISCOVERY links also ends with
    // ERROR.
    ErrorCode errorCode = req.execute(new ResultListener<DiscoveryResultPage>() {

      @Override
      public void onCompleted(DiscoveryResultPage data, ErrorCode error) {
        List<PlaceLink> results = new ArrayList();

        if (error != ErrorCode.NONE) {
          Log.d(LOG_TAG,"Discovery failure: " + error);
        }
        else {
          if (data.getItems().size() == 0) {
            if (callback != null) {
              callback.onSearchError(SearchError.NO_RESULTS_FOUND);
            }
            return;
          }
          else {
            Log.d(LOG_TAG, "Discovery results: " + data.getItems().size());
            for (DiscoveryResult result : data.getItems()) {
              switch (result.getResultType()) {
                case PLACE:
                  PlaceLink pl = (PlaceLink) result;
                  Log.d(LOG_TAG, "PlaceLink: " + pl.getTitle() + ", " + pl.getVicinity());
                  results.add(pl);
                  break;
                case DISCOVERY:
                  DiscoveryLink dl = (DiscoveryLink) result;
                  Log.d(LOG_TAG, "DiscoveryLink: " + dl.getTitle() + ", "
                      + dl.getVicinity());
                  break;
              }
            }
          }
        }

        // The final searchTerm parameter is copied back into the field, because another request
        // may have changed or cleared mSearchTerm while this one was pending.
        if (results.size() > 0) {
          // A match of some sort was found
          // Save search term for future use
          mSearchTerm = searchTerm;
          saveSearchTerm();
          if (callback != null) {
            callback.onResults(results);
          }
        }
        else if (callback != null) {
          callback.onSearchError(SearchError.ERROR);
        }
      }
    });
    // Covers the case where execute itself is rejected, in which case the listener is not expected
    // to report it.
    if (errorCode != ErrorCode.NONE && callback != null) {
      callback.onSearchError(SearchError.ERROR);
    }
  }

  /**
   * First step of the corridor lookup. The route geometry is encoded as
   * "[lat,lng|lat,lng|...];w=1000" and sent as the "route" property of a JSON body. For example,
   * points (1.0, 2.0) and (3.0, 4.0) give "[1.0,2.0|3.0,4.0];w=1000".
   */
  public void corridorSearchShort(final String searchTerm, Route route, final PoiCallback poiCallback) {

    // 1st request gets the short route, URL is then used in corridorSearch(..)
    GsonBuilder gsonb = new GsonBuilder();
    Gson gson = gsonb.create();

    StringBuilder url = new StringBuilder();
    url.append(CORRIDOR_SEARCH_URL);

    // Append auth
    url.append("?app_id=" + mApplication.getMetaData(HERE_APP_ID_KEY));
    url.append("&app_code=" + mApplication.getMetaData(HERE_APP_CODE_KEY));

    url.append("&cat=petrol-station&pretty");

    StringBuilder bldr = new StringBuilder();
    bldr.append("[");
    for (GeoCoordinate coord : route.getRouteGeometry()) {
      bldr.append(coord.getLatitude()).append(",").append(coord.getLongitude()).append("|");
    }
    // Removes the trailing '|' appended after the last point.
    bldr.setLength(bldr.length() - 1);
    bldr.append("];w=1000");

    JsonObject obj = new JsonObject();
    obj.addProperty("route", bldr.toString());

    Map<String, String> params = new HashMap<>();
    params.put("route", bldr.toString());

    String corridorUrl = url.toString();
    Log.d(LOG_TAG, "Corridor short url: " + corridorUrl);

    Map<String, String> headers = new HashMap<>();
    headers.put("Content-type", "application/json");

    // The response is parsed into SearchContainer, and only its href is passed on to
    // corridorSearch. On an error the failure is only logged, and poiCallback is never called.
    GsonRequest req = new GsonRequest<>(gson, Request.Method.POST, corridorUrl,
        SearchContainer.class, headers, gson.toJson(obj), new Response.Listener<SearchContainer>() {
      @Override
      public void onResponse(SearchContainer container) {
        Log.d(LOG_TAG, "Corridor response: " + container.href);
        // corridorSearchShort url is used to get POIs
        corridorSearch(searchTerm, container.href, poiCallback);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d(LOG_TAG, "Corridor error: " + error + ", " + error.getStackTrace().toString());
      }
    });

    // Sets a 15000 ms initial timeout and keeps Volley's default retry count and backoff
    // multiplier.
    req.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    mRequestQueue.add(req);
  }

  /**
   * Second step. The href from the first step is fetched with its category parameter replaced by a
   * name filter. If the href does not contain "cat=petrol-station", the URL is used unchanged.
   */
  public void corridorSearch(final String searchTerm, final String tempUrl, final PoiCallback poiCallback) {

    // 2nd request gets the POIs
    GsonBuilder gsonb = new GsonBuilder();
    Gson gson = gsonb.create();

    String corridorUrl = tempUrl.replace("cat=petrol-station", "name=weigh+station");
    Log.d(LOG_TAG, "Corridor url: " + corridorUrl);

    Map<String, String> headers = new HashMap<>();
    headers.put("Content-type", "application/json");

    GsonRequest req = new GsonRequest<>(gson, Request.Method.GET, corridorUrl,
        SearchResults.class, headers, null, new Response.Listener<SearchResults>() {
      @Override
      public void onResponse(SearchResults searchResults) {

        // poiCallback fires only when the response parsed down to a non-null items list. An empty
        // list still fires it with no entries, and other cases are only logged.
        if (searchResults != null && searchResults.results != null && searchResults.results.items != null) {

          Log.d(LOG_TAG, "Corridor response: " + searchResults.results.items.size());

          List<PoiAlert> pois = new ArrayList<>();
          for(Item item : searchResults.results.items) {
            // position is read as [latitude, longitude], following GeoCoordinate's constructor
            // order.
            GeoCoordinate gc = new GeoCoordinate(item.position[0], item.position[1]);

            PoiAlert poi = new PoiAlert(gc, item.title, item.vicinity);
            pois.add(poi);
          }
          if (poiCallback != null) {
            poiCallback.onPoiResults(pois);
          }

        }
        else {
          Log.d(LOG_TAG, "No Corridor results found.");
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d(LOG_TAG, "Corridor error: " + error + ", " + error.getStackTrace().toString());
      }
    });

    // Uses the same 15000 ms timeout policy as the first step.
    req.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    mRequestQueue.add(req);
  }

  /**
   * Gson target for the first response, mapped by field name; only href is used.
   */
  private class SearchContainer {
    public String type;
    public String href;
    public String newCorridorWidth;
  }

  /**
   * Gson target for the second response; POIs are read from results.items.
   */
  private class SearchResults {
    public Search search;
    public Results results;
  }

  private class Search {
  }

  private class Results {
    List<Item> items;
  }

  /**
   * One POI in the response. title, vicinity and the first two position values feed PoiAlert.
   */
  private class Item {
    public String title;
    public String vicinity;
    public Float [] position;
    public Long distance;
  }


  /**
   * Reports the outcome of a geocode request. On success it takes the first location, even when
   * there are several, saves the term, and converts the location into a Stop. Both failure paths
   * clear mSearchTerm so that no stale term is saved later.
   */
  private class GeocodeListener implements ResultListener<List<Location>> {

    private GeocodeCallback mCallback;
    /**
     * Captures the pending term at construction, because the shared field may be overwritten by
     * another request before this one completes.
     */
    private final String mTerm = mSearchTerm;
    public GeocodeListener(GeocodeCallback callback) {
      mCallback = callback;
    }

    @Override
    public void onCompleted(List<Location> data, ErrorCode error) {
      if (error != ErrorCode.NONE) {
        Log.d(LOG_TAG,"Geocode failure: "+error);
        if (mCallback != null) {
          mCallback.onGeocodeError(GeocodeError.ERROR);
        }
        mSearchTerm = null;
      } else {
        Log.d(LOG_TAG, "Geocode results: " + data.size());

        if (data.size() == 0) {
          if (mCallback != null) {
            mCallback.onGeocodeError(GeocodeError.NO_RESULTS_FOUND);
          }
          mSearchTerm = null;
        }
        else {
          Location loc;
          if (data.size() == 1) {
            loc = data.get(0);
            Log.d(LOG_TAG, "Found single result: " + loc.getCoordinate().getLatitude()
                + "," + loc.getCoordinate().getLongitude());
          }
          else {
            Log.d(LOG_TAG, "Multiple geocode results found: " + data.size());
            loc = data.get(0);
          }

          // Save search term for future use
          mSearchTerm = mTerm;
          saveSearchTerm();

          if (mCallback != null) {
            // No Stop is built when there is no callback, although the term is still saved.
            Stop stop = NavigationUtil.createStopFromLocation(loc);
            mCallback.onGeocodeSuccess(stop);
          }
        }
      }
    };
  }

}
