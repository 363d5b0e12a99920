/*
 * Keeps a truck record in a local greenDAO database in step with a server endpoint and reports
 * progress on the EventBus. synchronize sends an authorized GET through Volley. On success,
 * ResponseParser parses and saves the JSON in the background, then records sync flags in
 * SharedPreferences and posts end and change events; an error posts a failure event instead.
 * Loader reads the stored truck for UI code and hides it until a first sync has been recorded. The
 * constructor needs the Application to be an InjectingApplication, and it opens the database
 * before anything else runs.
 */
package com.tordevio.sdk.loads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.dao.Truck;
import com.tordevio.sdk.loads.dao.TruckDao;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.loads.event.TruckChangedEvent;
import com.tordevio.sdk.loads.event.TruckSynchronizeFailedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TruckManager {

  private static final String LOG_TAG = TruckManager.class.getCanonicalName();

  /**
   * Timeout in milliseconds for the truck GET.
   */
  private static int SERVICE_TIMEOUT = 15000;
  private static final String SERVICE_PATH = "/truck";

  /**
   * Preference keys, stored in a SharedPreferences file named after the client key, so each client
   * key keeps its own sync state.
   */
  protected static final String HAS_SYNCED = "HAS_SYNCED_MYTRUCK";
  public static final String TRUCK_LAST_SYNCED = "TRUCK_LAST_SYNCED";

  @Inject protected SessionManager mSessionManager;
  @Inject protected RequestQueue mRequestQueue;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;
  @Inject protected ResourceManager mResourceManager;

  protected Application mApplication;

  protected Truck mTruck;
  protected TruckDao mDao = null;
  /**
   * Display text for the last sync; it stays "Never" until a sync time has been stored.
   */
  protected String mLastSynced = "Never";

  public TruckManager(Application app) {
    mApplication = app;

    // The cast throws ClassCastException unless the Application is an InjectingApplication.
    // Injection must come before reset, because reset reads mSessionManager through
    // getDatabaseHelper.
    InjectingApplication applicationSingleton = (InjectingApplication) app;
    applicationSingleton.getObjectGraph().inject(this);

    reset();
    updateLastSynced();
  }

  /**
   * Closes any open database and reopens the Truck database.
   */
  public void reset() {
    // The previous database is closed first, so calling reset again does not leave an open handle
    // behind.
    if (mDao != null) {
      mDao.getSession().getDatabase().close();
    }

    // getDatabaseHelper may log the user out first. The helper's writable database then backs a
    // new session, whose TruckDao replaces the old one.
    DaoMaster dm = new DaoMaster(getDatabaseHelper().getWritableDatabase());
    DaoSession session = dm.newSession();
    mDao = session.getTruckDao();
  }

  /**
   * Synchronize the application's Truck data with the data on the server. The response is
   * parsed and saved in a background thread.
   * <p>
   * A {@link SynchronizeStartedEvent} will be posted on the {@link EventBus} when the
   * synchronization process is started. A {@link SynchronizeEndedEvent} will be posted upon its
   * completion. If the request fails, a {@link TruckSynchronizeFailedEvent} will be posted.
   */
  public void synchronize() {
    fetch();
  }

  /**
   * Create a new Loader that returns a Truck.
   * 
   * @param id the local id of specific Truck, or 0 for any
   */
  public Loader createLoader(Context context, Long id) {
    // id is unboxed to long here, so a null Long throws NullPointerException. A value of 0 or
    // below selects the first stored truck.
    return new Loader(context, mConfig, mDao, id);
  }

  public void destroyEverything() {
    // Dropping and recreating the tables empties the store but keeps the schema usable. Clearing
    // both preferences then makes hasEverSynced false and getLastSynced null, so updateLastSynced
    // shows "Never" again.
    DaoMaster.dropAllTables(mDao.getDatabase(), true);
    DaoMaster.createAllTables(mDao.getDatabase(), true);
    deleteHasEverSynced(mApplication, mConfig);
    deleteLastSynced(mApplication, mConfig);
    mTruck = null;
    updateLastSynced();
  }

  public boolean isLoaded() {
    return mTruck != null;
  }

  public void setTruck(Truck truck) {
    mTruck = truck;
  }

  /**
   * This data is for display purposes.
   */
  public String getLastSynced() {
    return mLastSynced;
  }

  /**
   * Updates the string that is displayed as the last time the truck sync ran.
   */
  protected void updateLastSynced() {

    // Handle when the preference does not exists
    Date lastUpdated = getLastSynced(mApplication, mConfig);

    // Reset to "Never" first, so that a cleared preference replaces an earlier formatted time.
    mLastSynced = "Never";
    if (lastUpdated != null) {
      // Formats the stored time as a numeric date plus a time, in the device's locale.
      mLastSynced =
          DateUtils.formatDateTime(mApplication, lastUpdated.getTime(),
              DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);

    }
  }

  protected void fetch() {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Client-Key", mConfig.getClientKey());
    // The token is read at call time, so the current session is used; getAuthentication must
    // return non-null here.
    headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
    headers.put("Accept", "application/json");

    FormRequest req = new FormRequest(Request.Method.GET, mConfig.getBaseUrl() + SERVICE_PATH, new HashMap<String, String>(), headers,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            Log.d(LOG_TAG, "Truck service response: " + response);
            // Parsing and saving run on an AsyncTask, which keeps the database write off the main
            // thread where Volley delivers responses.
            new ResponseParser().execute(response);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Log.i(LOG_TAG, "Error from truck service: " + error.getMessage());
            // A network failure posts only the failure event and no SynchronizeEndedEvent, so
            // subscribers waiting for an end must also handle this event.
            mEventBus.post(new TruckSynchronizeFailedEvent());
          }
        });
    // Allows one retry. Volley grows the timeout by the multiplier, so 1.0f gives 15000 ms and
    // then 30000 ms.
    req.setRetryPolicy(new DefaultRetryPolicy(SERVICE_TIMEOUT, 1, 1.0f));
    // Posted before the request is queued, so subscribers see the start before any response or
    // error callback.
    mEventBus.post(new SynchronizeStartedEvent());
    mRequestQueue.add(req);
  }

  /**
   * @return a new or migrated database helper
   */
  protected DaoMaster.DevOpenHelper getDatabaseHelper() {
    mSessionManager.logoutIfUnauthenticated();
    // The database file is named after the runtime class's package, which is
    // "com.tordevio.sdk.loads" for this class; a subclass in another package opens a different
    // file.
    String dbName = getClass().getPackage().getName();
    return new DaoMaster.DevOpenHelper(mApplication, dbName, null);
  }

  /**
   * Parses the truck response returned from the server as JSON.
   * <p>
   * This is called in a background thread.
   */
  protected Truck parseResponse(String response) {
    // Reuses LineItem's Gson configuration for the nested fields. Malformed JSON raises an
    // exception, which ResponseParser catches.
    Gson gson = LineItem.createGson();
    return gson.fromJson(response, Truck.class);
  }

  /**
   * Saves the truck to the database. This is called in a background thread.
   */
  protected void saveTruck(Truck truck) {

    Gson gson = LineItem.createGson();

    // Every stored row is overwritten with the server's summary, name and location, so if there
    // are several rows they all receive the same values.
    List<Truck> databaseItems = mDao.loadAll();
    if (databaseItems != null && databaseItems.size() > 0) {
      // Not sure if this will always be one
      for (Truck t : databaseItems) {
        if (truck != null) {
          t.setSummary(truck.getSummary());
          t.setName(truck.getName());
          // The location JSON element is stored as a string; a missing or JSON-null location
          // stores null.
          t.setLocationStr((truck.getLocation() != null && !truck.getLocation().isJsonNull()) ? gson.toJson(truck.getLocation()) : null);
          mDao.update(t);

          // Refresh the truck
          mDao.unload(t.getId());
        } else {
          // Delete data if the response was empty
          mDao.delete(t);
        }
      }
    } else if (truck != null) {
      // Truck is brand new, insert
      truck.setLocationStr((truck.getLocation() != null && !truck.getLocation().isJsonNull()) ? gson.toJson(truck.getLocation()) : null);
      // Only reached when the table is empty; a null truck with an empty table changes nothing.
      mDao.insert(truck);
    }
  }

  /**
   * Loads one stored truck for a LoaderManager. It holds back stored data until the first
   * successful sync has been recorded.
   */
  public static class Loader extends AsyncTaskLoader<Truck> {

    protected IConfig mConfig;
    protected TruckDao mDao;
    protected long mId;
    protected Truck mLastLoaderResult = null;
    protected Truck mTruck;

    public Loader(Context context, IConfig config, TruckDao dao, long id) {
      super(context);
      mConfig = config;
      mDao = dao;
      mId = id;
    }

    @Override
    public Truck loadInBackground() {
      Log.d(LOG_TAG, "Reading saved Truck from the database...");
      Truck truck = null;
      List<Truck> trucks;
      // A positive id filters on the primary key; otherwise the first row of all trucks is
      // returned. The result is null when nothing matches.
      if (mId > 0) {
        trucks = mDao.queryBuilder().where(TruckDao.Properties.Id.eq(mId)).list();
      } else {
        trucks = mDao.queryBuilder().list();
      }

      if ((trucks != null) && trucks.size() > 0) {
        truck = trucks.get(0);
      }

      return truck;
    }

    @Override
    public void deliverResult(Truck res) {
      Log.d(LOG_TAG, "Read Truck.");
      Log.d(LOG_TAG, "Synced: " + hasEverSynced(getContext(), mConfig));

      // Data stored before any recorded sync is replaced by null, so callers see no truck until
      // hasEverSynced is true.
      if (!hasEverSynced(getContext(), mConfig) && res != null) {
        Log.d(LOG_TAG, "Have not synced Truck yet, returning null.");
        mTruck = null;
        mLastLoaderResult = mTruck;
      } else {
        mTruck = res;
        mLastLoaderResult = res;
      }
      // A result that arrives while the loader is stopped is kept in mLastLoaderResult but not
      // delivered.
      if (isStarted()) {
        super.deliverResult(mLastLoaderResult);
      }

    }

    @Override
    protected void onStartLoading() {
      // If we already have our results, immediately deliver them.
      if (mTruck != null && mLastLoaderResult != null) {
        deliverResult(mLastLoaderResult);
      }
      // A fresh load is always forced, even after the cached result was delivered, so the caller
      // can receive the truck twice.
      forceLoad();
    }

  }

  /**
   * Parse a request for a Truck in an asynchronous task.
   * 
   */
  protected class ResponseParser extends AsyncTask<String, Void, Truck> {
    /**
     * Set in doInBackground and read in onPostExecute, which the AsyncTask runs in that order.
     */
    private boolean mFailed = false;
    @Override
    protected Truck doInBackground(String... response) {
      Log.d(LOG_TAG, "Parsing Truck response: " + response);
      Truck truck = null;
      try {
        // Only the first argument is parsed.
        truck = parseResponse(response[0]);
        Log.d(LOG_TAG, "Truck parsed.");
        saveTruck(truck);
      } catch (IllegalStateException ex) {
        Log.e(LOG_TAG, "Encountered exception when saving Truck", ex);
        mFailed = true;
        return null;
      } catch (Exception ex) {
        Log.e(LOG_TAG, "Error parsing or saving Truck.", ex);
        mFailed = true;
        return null;
      }

      // Written in the background before returning, so a null truck from an empty response still
      // counts as a successful sync.
      setHasEverSynced(mApplication, mConfig, true);
      return truck;
    }

    @Override
    protected void onPostExecute(Truck result) {
      if (mFailed) {
        mEventBus.post(new TruckSynchronizeFailedEvent());
        return;
      }
      if (result != null) {
        Log.d(LOG_TAG, "Parsed Truck.");
      } else {
        Log.w(LOG_TAG, "Null Truck!");
      }

      // Updates the outer manager's cached truck, which isLoaded reports on; a null result leaves
      // the manager unloaded.
      mTruck = result;
      setHasEverSynced(mApplication, mConfig, true);
      // The last-sync time is recorded only here, after a successful parse and save, and is then
      // reformatted for getLastSynced.
      setLastSynced(mApplication, mConfig, new Date());
      updateLastSynced();

      // SynchronizeEndedEvent is posted before TruckChangedEvent, so subscribers can finish their
      // sync handling before reloading the truck.
      mEventBus.post(new SynchronizeEndedEvent());
      mEventBus.post(new TruckChangedEvent());
    }
  }

  protected static boolean hasEverSynced(Context ctx, IConfig config) {
    return ctx.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).getBoolean(HAS_SYNCED, false);
  }

  protected static void setHasEverSynced(Context ctx, IConfig config, boolean val) {
    // commit writes synchronously and returns only after the change is saved.
    SharedPreferences.Editor prefs = ctx.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.putBoolean(HAS_SYNCED, val);
    prefs.commit();
  }

  protected static void deleteHasEverSynced(Context ctx, IConfig config) {
    SharedPreferences.Editor prefs = ctx.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.remove(HAS_SYNCED);
    prefs.commit();
  }

  private static void setLastSynced(Context ctx, IConfig config, Date date) {
    SharedPreferences.Editor prefs = ctx.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.putLong(TRUCK_LAST_SYNCED, date.getTime());
    prefs.commit();
  }

  public static void deleteLastSynced(Context ctx, IConfig config) {
    SharedPreferences.Editor prefs = ctx.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.remove(TRUCK_LAST_SYNCED);
    prefs.commit();
  }

  public static Date getLastSynced(Context ctx, IConfig config) {
    // The default of 0 means no stored value. Any positive millisecond count becomes a Date;
    // anything else returns null.
    long ms = ctx.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).getLong(TRUCK_LAST_SYNCED, 0);
    if (ms > 0) {
      return new Date(ms);
    } else {
      return null;
    }
  }

}
