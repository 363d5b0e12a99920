/*
 * Keeps a local database copy of the payroll line items in step with a remote service and serves
 * it to loaders. synchronize sends an authenticated GET. On success, ResponseParser parses and
 * reconciles the rows off the main thread, then on the main thread stores the in-memory list,
 * records the sync flag and timestamp in SharedPreferences named after the client key, and posts
 * events. Network or parse failures post SynchronizeFailedEvent. Loader reads through the
 * LineItemDao current when it was created. The Application passed in must be an
 * InjectingApplication.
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.dao.LineItemDao;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PayrollManager {
  /**
   * Stored as epoch milliseconds. A missing key reads back as 0, which getLastSynced treats as
   * never synced.
   */
  public static final String PAYROLL_LAST_SYNCED = "PAYROLL_LAST_SYNCED";
  /**
   * Lets Loader tell "not synced yet" apart from "synced and empty".
   */
  protected static final String HAS_SYNCED = "HAS_SYNCED_PAYROLL";

  /**
   * Replaced by every reset. Loaders capture the DAO current at creation and do not follow later
   * resets.
   */
  protected LineItemDao mDao = null;
  @Inject
  protected SessionManager mSessionManager;
  @Inject
  protected RequestQueue mRequestQueue;
  @Inject
  protected EventBus mEventBus;
  @Inject
  protected IConfig mConfig;
  @Inject
  protected ResourceManager mResourceManager;
  protected Application mApplication;
  /**
   * Null means nothing has been parsed in this process yet; isLoaded relies on that.
   */
  protected List<LineItem> mLineItems;
  protected String mLastSynced = "Never";
  private boolean mSynchronizing = false;

  /**
   * Injection must come before reset and updateLastSynced, because getDatabaseHelper uses
   * mSessionManager and the preference helpers use mConfig.
   */
  public PayrollManager(Application app) {
    mApplication = app;
    ((InjectingApplication) mApplication).getObjectGraph().inject(this);
    reset();
    updateLastSynced();
  }

  public void reset() {
    // Closes the previous session's database before a new helper is opened. The first call skips
    // this because mDao is still null.
    if (mDao != null) mDao.getSession().getDatabase().close();

    // getDatabaseHelper first runs the session's logout check, then opens the database named after
    // this class's package.
    DaoMaster dm = new DaoMaster(getDatabaseHelper().getWritableDatabase());
    DaoSession session = dm.newSession();
    mDao = session.getLineItemDao();
  }

  public void synchronize() {
    fetch();
  }

  /**
   * An id above 0 makes the loader fetch that single row; 0 or a negative id loads every row by
   * sort order.
   */
  public Loader createLoader(Context context, long id) {
    return new Loader(context, mConfig, mDao,id);
  }

  /**
   * Empties the tables in place on the open database and clears both preference keys. Clearing the
   * list makes isLoaded false, and updateLastSynced then shows "Never".
   */
  public void destroyEverything() {
    DaoMaster.dropAllTables(mDao.getDatabase(), true);
    DaoMaster.createAllTables(mDao.getDatabase(), true);
    deleteHasEverSynced(mApplication, mConfig);
    deleteLastSynced(mApplication, mConfig);
    mLineItems = null;
    updateLastSynced();
  }

  public boolean isLoaded() {
    return mLineItems != null;
  }

  public void setLineItems(List<LineItem> setItems) {
    mLineItems = setItems;
  }

  public String getLastSynced() {
    return mLastSynced;
  }

  protected void updateLastSynced() {
    // With no stored timestamp this returns null, and the text stays "Never". Otherwise it is
    // formatted as a numeric date plus time in the device locale.
    Date lastUpdated = getLastSynced(mApplication, mConfig);
    mLastSynced = "Never";
    if (lastUpdated != null) {
      mLastSynced = DateUtils.formatDateTime(mApplication, lastUpdated.getTime(),
          DateUtils.FORMAT_SHOW_DATE
              | DateUtils.FORMAT_SHOW_TIME
              | DateUtils.FORMAT_NUMERIC_DATE);
    }
  }

  protected void fetch() {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Client-Key", mConfig.getClientKey());
    // The token is read fresh on every fetch, so a re-login between syncs is picked up.
    String token = mSessionManager.getAuthentication().getToken();
    headers.put("Authorization", "Token token=" + token);
    headers.put("Accept", "application/json");

    mSynchronizing = true;
    // A GET with an empty form-parameter map. The three headers carry the client key, the token
    // and the JSON accept type.
    FormRequest req = new FormRequest(Method.GET,
        mConfig.getBaseUrl() + "/payroll",
        new HashMap<String, String>(), headers, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            mSynchronizing = false;
            ResponseParser parser = new ResponseParser();
            parser.execute(response);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            mSynchronizing = false;
            mEventBus.post(new SynchronizeFailedEvent());
          }
        });

    // Volley grows the timeout by its own length times the multiplier on each retry, so 1f takes
    // 15000 ms to 30000 ms.
    req.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

    // Posted before the request is queued, so subscribers always see the start event before the
    // matching end or failure event.
    mEventBus.post(new SynchronizeStartedEvent());
    mRequestQueue.add(req);
  }

  protected DaoMaster.DevOpenHelper getDatabaseHelper() {
    mSessionManager.logoutIfUnauthenticated();
    return new DaoMaster.DevOpenHelper(mApplication, getClass().getPackage().getName(), null);
  }

  /**
   * Expects a top-level object with a "paychecks" array. If that key is absent the result is null,
   * and malformed JSON throws; ResponseParser handles both cases.
   */
  protected List<LineItem> parseResponse(String response) {
    Gson gson = LineItem.createGson();
    LineItemContainer container = gson.fromJson(response, LineItemContainer.class);
    return container.itemList;
  }

  /**
   * Reconciles the table with the response by key. Stored rows whose key is still present are
   * updated in place, stored rows missing from it are deleted, and the rest are inserted.
   */
  protected void savePayroll(List<LineItem> list) {
    // When the response repeats a key, the later item wins but keeps the first one's position. For
    // A,B,A the map holds A (second object), B.
    Map<String, LineItem> items = getItemMap(list);
    Gson gson = LineItem.createGson();

    // Update / delete existing checks
    List<LineItem> saved = mDao.loadAll();
    for (LineItem check : saved) {
      if (items.containsKey(check.getKey())) {
        LineItem update = items.get(check.getKey());
        check.setLabel(update.getLabel());
        check.setLabelType(update.getLabelType());
        check.setLabelStyle(update.getLabelStyle());
        check.setValue(update.getValue());
        check.setValueType(update.getValueType());
        check.setStringDetails(update.getDetails() == null || update.getDetails().isJsonNull() ? null
            : gson.toJson(update.getDetails()));
        // The position comes from a fresh map of the full list because items shrinks during the
        // loop. For keys A,B,A,C the map is A,B,C, so C gets sort order 2.
        int position = getPositionInMap(update, getItemMap(list));
        check.setSortOrder(position);
        mDao.update(check);
        // Removing the key leaves only unmatched keys for the insert loop below.
        items.remove(check.getKey());
      } else {
        mDao.delete(check);
      }
    }

    // Add new checks
    for (LineItem check : items.values()) {
      // New rows are the parsed response objects themselves, given their order and serialized
      // details before insert.
      check.setSortOrder(getPositionInMap(check, getItemMap(list)));
      check.setStringDetails(check.getDetails() == null || check.getDetails().isJsonNull() ? null
          : gson.toJson(check.getDetails()));
      mDao.insert(check);
    }
  }

  protected Map<String, LineItem> getItemMap(List<LineItem> list) {
    Map<String, LineItem> ret = new LinkedHashMap<String, LineItem>();
    for (LineItem item : list)
      ret.put(item.getKey(), item);
    return ret;
  }

  /**
   * Returns the zero-based index of the matching key. A key not in the map yields map.size().
   */
  protected int getPositionInMap(LineItem check, Map<String, LineItem> map) {
    int pos = 0;
    for (LineItem item : map.values()) {
      if (item.getKey().equals(check.getKey())) break;
      pos += 1;
    }
    return pos;
  }

  protected static boolean hasEverSynced(Context context, IConfig config) {
    // The preferences file is named by the client key, so each client key keeps its own sync flag
    // and timestamp.
    SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    return prefs.getBoolean(HAS_SYNCED, false);
  }

  protected static void setHasEverSynced(Context context, IConfig config, boolean val) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.putBoolean(HAS_SYNCED, val);
    // commit writes synchronously, so a read right after sees the new value.
    prefs.commit();
  }

  protected static void deleteHasEverSynced(Context context, IConfig config) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.remove(HAS_SYNCED);
    prefs.commit();
  }

  private static void setLastSynced(Context context, IConfig config, Date date) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.putLong(PAYROLL_LAST_SYNCED, date.getTime());
    prefs.commit();
  }

  public static void deleteLastSynced(Context context, IConfig config) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.remove(PAYROLL_LAST_SYNCED);
    prefs.commit();
  }

  public static Date getLastSynced(Context context, IConfig config) {
    SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    long time = prefs.getLong(PAYROLL_LAST_SYNCED, 0);
    if (time > 0) return new Date(time);
    return null;
  }

  /**
   * Loads line items from the database on a background thread and caches the last delivered result
   * for redelivery on restart.
   */
  public static class Loader extends AsyncTaskLoader<List<LineItem>> {
    protected LineItemDao mDao;
    protected IConfig mConfig;
    protected List<LineItem> mItems;
    protected List<LineItem> mLastLoaderResult = null;
    protected long mId;

    public Loader(Context context, IConfig config, LineItemDao dao, long id) {
      super(context);
      mConfig = config;
      mDao = dao;
      this.mId = id;
    }

    @Override
    public List<LineItem> loadInBackground() {
      Log.d("eleos-mobile-sdk.loads", "Reading saved LineItems from the database...");
      List<LineItem> ret = null;

      if(mId > 0){
        ret = mDao.queryBuilder()
            .where(LineItemDao.Properties.Id.eq(mId)).list();
      } else{
        ret = mDao.queryBuilder()
            .orderAsc(LineItemDao.Properties.SortOrder).list();
      }

      return ret;
    }

    @Override
    public void deliverResult(List<LineItem> res) {
      Log.d("eleos-mobile-sdk.loads", "Read " + res.size() + " LineItems.");
      Log.d("eleos-mobile-sdk.loads", "Synced: " + PayrollManager.hasEverSynced(getContext(), mConfig));

      // Before the first sync an empty result is reported as null
      if (!PayrollManager.hasEverSynced(getContext(), mConfig) && res.isEmpty()) {
        Log.d("eleos-mobile-sdk.loads", "Have not synced yet, returning null.");
        mItems = null;
        mLastLoaderResult = mItems;
      }
      else {
        mItems = res;
        mLastLoaderResult = res;
      }
      // When the loader is stopped, the result is only cached here and is handed over on the next
      // start.
      if (isStarted()) {
        super.deliverResult(mLastLoaderResult);
      }
    }

    @Override
    protected void onStartLoading() {
      // The cached list is shown at once, but forceLoad still runs after it, so data written by a
      // sync since the last load shows up.
      if (mItems != null && mLastLoaderResult != null) {
        deliverResult(mLastLoaderResult);
      }
      forceLoad();
    }
  }

  /**
   * Parses and saves off the main thread, then publishes the outcome on the main thread.
   */
  protected class ResponseParser extends AsyncTask<String, Void, List<LineItem>> {
    @Override
    protected List<LineItem> doInBackground(String... response) {
      Log.d("eleos-mobile-sdk.loads", "Parsing LineItem list response...");
      List<LineItem> items = null;
      try {
        // Items stay null only when parsing throws. If savePayroll throws after a good parse,
        // items are non-null and onPostExecute reports success.
        items = parseResponse(response[0]);
        savePayroll(items);
      } catch (IllegalStateException ise) {
        Log.e("eleos-mobile-sdk.loads", "Encountered exception when saving LineItems", ise);
      } catch (Exception e) {
        Log.e("eleos-mobile-sdk.loads", "Error parsing or saving LineItems.", e);
      }

      // Set whether or not parsing worked, so after any completed response loaders report an empty
      // table as an empty list rather than null.
      PayrollManager.setHasEverSynced(mApplication, mConfig, true);

      return items;
    }

    @Override
    protected void onPostExecute(List<LineItem> items) {
      // A null list posts SynchronizeFailedEvent and returns early, leaving the timestamp and
      // in-memory list as they were.
      if (items != null) {
        Log.d("eleos-mobile-sdk.loads", "Parsed " + items.size() + " LineItems.");
      }
      else {
        Log.w("eleos-mobile-sdk.loads", "Null LineItems!");
        mEventBus.post(new SynchronizeFailedEvent());
        return;
      }
      mLineItems = items;
      PayrollManager.setHasEverSynced(mApplication, mConfig, true);
      PayrollManager.setLastSynced(mApplication, mConfig, new Date());
      updateLastSynced();
      // Ended comes before Changed, so a subscriber clearing a spinner sees it finish before the
      // refresh request.
      mEventBus.post(new SynchronizeEndedEvent());
      mEventBus.post(new PayrollChangedEvent());
    }
  }

  /**
   * Gson fills itemList from the JSON key "paychecks"; the no-argument constructor is what Gson
   * instantiates.
   */
  @SuppressWarnings("unused")
  private class LineItemContainer {
    @SerializedName("paychecks")
    public List<LineItem> itemList;

    public LineItemContainer() {}
  }
}
