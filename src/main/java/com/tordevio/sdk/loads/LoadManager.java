/*
 * Keeps a device-local copy of the server's load list and exposes it to the UI. fetch sends an
 * authenticated GET. ResponseParser parses the reply off the main thread, and saveLoads merges it
 * into the database and queues action icons. onPostExecute then records the sync in shared
 * preferences, replaces the in-memory list and posts bus events. Loader reads the stored rows back
 * through the support loader framework. The persisted sync flag and timestamp live in a
 * preferences file named by the client key, so each client key keeps its own sync state.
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
import com.tordevio.sdk.loads.dao.LoadDao;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LoadManager {
    /**
     * Keys inside the preferences file named by the client key; the same file and keys are read by
     * the static helpers and by Loader.deliverResult.
     */
    protected static final String HAS_SYNCED = "HAS_SYNCED";
    protected static final String LOADS_LAST_SYNCED = "LOADS_LAST_SYNCED";

    private static final String LOG_TAG = LoadManager.class.getCanonicalName();

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected SessionManager mSessionManager;
    @Inject protected ResourceManager mResourceManager;

    protected Application mApplication;
    protected LoadDao mDao = null;
    /**
     * Stays null until a sync succeeds in this process or setLoads is called; getLoad,
     * getLoadByOrderNumber and isLoaded all treat null as "not loaded".
     */
    protected List<Load> mLoads;
    /**
     * Text shown to the user; updateLastSynced rewrites it from preferences, and it goes back to
     * "Never" when no timestamp is stored.
     */
    protected String mLastSynced = "Never";
    
    /**
     * Injection must come before reset, because reset reaches getDatabaseHelper, which uses
     * mSessionManager. The cast fails with ClassCastException unless the Application is an
     * InjectingApplication.
     */
    public LoadManager(Application app) {
    	mApplication = app;
        ((InjectingApplication) app).getObjectGraph().inject(this);
        reset();
        updateLastSynced();
    }
    
    /**
     * Closes the previous database before opening a new one. Loaders created earlier still hold
     * the old DAO, so they should be recreated after a reset.
     */
    public void reset() {
    	if (mDao != null) {
    		mDao.getSession().getDatabase().close();
    	}
        
        DaoMaster.DevOpenHelper helper = getDatabaseHelper();
        DaoMaster dm = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = dm.newSession();
        mDao = session.getLoadDao();
    }
    
    /**
     * Returns at once; the outcome arrives later as SynchronizeStarted, Ended or Failed events on
     * the bus.
     */
    public void synchronize() {
        fetch();
    }
    
    /**
     * With activeLoads the loader filters rows on the Active column; the one-argument overload
     * leaves the filter null and returns every row.
     */
    public Loader createLoader(Context context, boolean activeLoads) {
    	return new Loader(context, mConfig, mDao, activeLoads);
    }
    
    public Loader createLoader(Context context) {
    	return new Loader(context, mConfig, this.mDao);
    }
    
    /**
     * Drops and recreates all tables and clears both preference keys, so afterwards hasEverSynced
     * is false and the label reads "Never".
     */
    public void destroyEverything() {
        DaoMaster.dropAllTables(mDao.getDatabase(), true);
        DaoMaster.createAllTables(mDao.getDatabase(), true);
        deleteHasEverSynced(mApplication, mConfig);
        deleteLastSynced(mApplication, mConfig);
        mLoads = null;
        updateLastSynced();
    }
    
    /**
     * Linear search by id over the in-memory list only, never the database; returns null before
     * the first sync or when no id matches.
     */
    public Load getLoad(String loadNumber) {
    	if (mLoads != null) {
    		for (Load l : mLoads) {
	    		if(l.getId().equals(loadNumber)) {
	    			return l;
	    		}
    		}
    	}
    	return null;
    }
    
    public boolean isLoaded() {
        return mLoads != null;
    }
    
    /**
     * Among the loads sharing this order number, returns the one with the highest dispatch. For
     * example, dispatches 2, null and 5 sort to 5, 2, null, so the load with dispatch 5 comes
     * back.
     */
    public Load getLoadByOrderNumber(String orderNumber) {
        if (mLoads != null) {
            List<Load> dispatches = new ArrayList<Load>();
            for (Load l : mLoads) {
                if (l.getOrderNumber().equals(orderNumber)) {
                    dispatches.add(l);
                }
            }
            if (!dispatches.isEmpty()) {
                // Highest dispatch first; loads without a dispatch go last
                Collections.sort(dispatches, new Comparator<Load>(){
                    public int compare(Load lhs, Load rhs) {
                        return lhs.getDispatch() == null && rhs.getDispatch() == null ? 0 :
                            rhs.getDispatch() == null ? -1 :
                                lhs.getDispatch() == null ? 1 : rhs.getDispatch().compareTo(lhs.getDispatch());
                    }
                });
                return dispatches.get(0);
            }
        }
        return null;
    }

	/**
	 * Reads the database, not mLoads, and returns the active row with the lowest SortOrder. get(0)
	 * throws IndexOutOfBoundsException when no active row exists.
	 */
	public Load getFirstLoad() {
		Gson gson = createGson();
		com.tordevio.sdk.loads.dao.Load l = mDao.queryBuilder()
				.where(LoadDao.Properties.Active.eq(true))
				.orderAsc(LoadDao.Properties.SortOrder)
				.limit(1).list().get(0);
		return l.getLoad(gson);
	}

	public void setLoads(List<Load> loads) {
        mLoads = loads;
    }

    public String getLastSynced() {
        return mLastSynced;
    }
    
    /**
     * Used both to parse server JSON and to store and read the JSON column, so stored dates
     * round-trip in the same pattern.
     */
    public static Gson createGson() {
        GsonBuilder gson = new GsonBuilder();
        gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
        return gson.create();
    }

    /**
     * Formats with the device's locale settings, showing a numeric date plus the time; a missing
     * or zero stored timestamp leaves "Never".
     */
    protected void updateLastSynced() {
    	Date lastSynced = LoadManager.getLastSynced(mApplication, mConfig);
    	
    	mLastSynced = "Never";
    	if (lastSynced != null) {
    		mLastSynced = DateUtils.formatDateTime(mApplication, lastSynced.getTime(), 
			    DateUtils.FORMAT_SHOW_DATE |
			    DateUtils.FORMAT_SHOW_TIME |
			    DateUtils.FORMAT_NUMERIC_DATE
			    );
        }
    }

    /**
     * With no session or no authentication this returns without posting any event, so listeners
     * waiting on SynchronizeStarted never hear from it.
     */
    protected void fetch () {
        if (mSessionManager == null || mSessionManager.getAuthentication() == null) {
            Log.d(LOG_TAG, "Not authenticated.");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        
        // A configured service version selects the versioned vendor media type; without one the
        // request falls back to plain JSON.
        if (mConfig.getLoadServiceVersion() != null) {
        	headers.put("Accept", "application/vnd.com.tordevio.loads+json; version=" + mConfig.getLoadServiceVersion());
        } else {
        	headers.put("Accept", "application/json");
        }

        String url = mConfig.getBaseUrl() + "/loads";
        Log.d(LOG_TAG, "Requesting loads from: " + url);
        FormRequest req = new FormRequest(Request.Method.GET, url, params, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d(LOG_TAG, "Load response: " + response);
                        // Volley hands the response over on the main thread, so parsing and
                        // database writes move to an AsyncTask.
                        new ResponseParser().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.d(LOG_TAG, "Failed fetching loads: " + error.getMessage());
                        mEventBus.post(new SynchronizeFailedEvent());
                    }
                });
        // A 30 second timeout with one retry. The started event is posted before the request is
        // enqueued, so listeners see it before any result.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(req);
    }
    
    /**
     * Each open first lets the session manager log out an unauthenticated user. The database file
     * is named after this class's package.
     */
    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
    	mSessionManager.logoutIfUnauthenticated();
        return new DaoMaster.DevOpenHelper(mApplication, getClass().getPackage().getName(), null);
    }
    
    /**
     * Expects a top-level JSON object whose loadList field holds the array; a missing field yields
     * null.
     */
    protected List<Load> parseResponse(String response) {
    	Gson gson = createGson();
    	return gson.fromJson(response, LoadsContainer.class).loadList;
    }

    /**
     * Any exception is caught and logged. If parsing succeeds but saveLoads throws, the parsed
     * list is still returned and handled as a success.
     */
    protected class ResponseParser extends AsyncTask<String, Void, List<Load>> {
        @Override
        protected List<Load> doInBackground(String... responses) {
            List<Load> loads = null;
            Log.d(LOG_TAG, "Parsing load list response...");
            Log.d(LOG_TAG, responses[0]);

            try {
                loads = parseResponse(responses[0]);
                saveLoads(loads);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "Encountered exception when saving loads", e);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error parsing or saving loads.", ex);
            }

            return loads;
        }

        @Override
        protected void onPostExecute(List<Load> loads) {
            if (loads != null) {
                Log.d(LOG_TAG, "Parsed " + loads.size() + " loads.");
            } else {
                Log.w(LOG_TAG, "Null loads!");
                mEventBus.post(new SynchronizeFailedEvent());
                return;
            }
            
            // Only a parsed list counts as a sync: the flag and timestamp are set and mLoads
            // is replaced.
            setHasEverSynced(mApplication, mConfig, true);
            setLastSynced(mApplication, mConfig, new Date());
            updateLastSynced();
            mLoads = loads;
            mEventBus.post(new SynchronizeEndedEvent());
            mEventBus.post(new LoadListChangedEvent());
        }
    }
    
    /**
     * Gson fills loadList by field name from the response object.
     */
    private class LoadsContainer {
    	public List<Load> loadList; 
    }
    
    /**
     * Merges the response into the table by load number. Stored rows A and B plus response A and C
     * give: A updated in place, B deleted, C inserted. Matched entries are removed from the map so
     * the insert loop sees only new loads.
     */
    protected void saveLoads(List<Load> loads) {
        Map<String, Load> loadMap = getLoadMap(loads);
        Gson gson = createGson();

        // Update any loads we have
        List<com.tordevio.sdk.loads.dao.Load> update = mDao.loadAll();
        for (com.tordevio.sdk.loads.dao.Load l : update) {
        	if (loadMap.containsKey(l.getLoadNumber())) {
        		Load load = loadMap.get(l.getLoadNumber());
        		// Copies UI state from the stored JSON into the fresh load before it is
        		// serialized, so a refresh keeps it.
        		transferStopState(load, l);
        		
        		l.setJson(gson.toJson(load));
        		l.setLastUpdated(new Date());
        		l.setActive(load.getActive());
        		l.setSortOrder(load.getSort());
        		mDao.update(l);
        		
        		loadMap.remove(l.getLoadNumber());
        	} else {
        		mDao.delete(l);
        	}
        }
        
        // Insert new loads
        for (Load load : loadMap.values()) {
        	com.tordevio.sdk.loads.dao.Load l = new com.tordevio.sdk.loads.dao.Load();
        	
        	l.setLastUpdated(new Date());
        	l.setJson(gson.toJson(load));
        	l.setLoadNumber(load.getId());
        	l.setActive(load.getActive());
        	l.setSortOrder(load.getSort());
        	mDao.insert(l);
        }
        
        // Collects icon URLs for this screen density from the actions on each load, its consignee,
        // its shipper and its stops. The set drops duplicates before the list goes to the
        // ResourceManager.
        int density = mApplication.getResources().getDisplayMetrics().densityDpi;
        HashSet<String> iconUrlSet = new HashSet<String>();
        for (Load l : loads) {
            if (l.getActions() != null) {
                for (Action a : l.getActions()) {
                    if (a.getIcon() != null) {
                        iconUrlSet.add(a.getIcon().forDensity(density));
                    }
                }
            }
            if (l.getConsignee() != null && l.getConsignee().getActions() != null) {
                for (Action a : l.getConsignee().getActions()) {
                    if (a.getIcon() != null) {
                        iconUrlSet.add(a.getIcon().forDensity(density));
                    }
                }
            }
            if (l.getShipper() != null && l.getShipper().getActions() != null) {
                for (Action a : l.getShipper().getActions()) {
                    if (a.getIcon() != null) {
                        iconUrlSet.add(a.getIcon().forDensity(density));
                    }
                }
            }
            if (l.getStops() != null) {
                for (Stop s : l.getStops()) {
                    if (s.getActions() != null) {
                        for (Action a : s.getActions()) {
                            if (a.getIcon() != null) {
                                iconUrlSet.add(a.getIcon().forDensity(density));
                            }
                        }
                    }
                }
            }
        }

        mResourceManager.load(Lists.newArrayList(iconUrlSet));
    }

    /**
     * Rewrites only the JSON and timestamp of the row with the same load number; Active and
     * SortOrder keep their old values. Nothing is written when no row matches.
     */
    public void updateLoad(final Load load) {
        final Gson gson = LoadManager.createGson();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<com.tordevio.sdk.loads.dao.Load> loads = mDao.loadAll();
                for (com.tordevio.sdk.loads.dao.Load l : loads) {
                    if (l.getLoadNumber().equals(load.getId())) {
                        Log.d(LOG_TAG, "Updating Load in database.");
                        l.setLastUpdated(new Date());
                        l.setJson(gson.toJson(load));
                        mDao.update(l);
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        task.execute();
    }
    
    /**
     * If two loads share an id, the later one wins, so only one row is kept for that id.
     */
    protected Map<String, Load> getLoadMap(List<Load> loads) {
    	Map<String, Load> ret = new HashMap<String, Load>();
    	for (Load l : loads) {
    		ret.put(l.getId(), l);
    	}
    	return ret;
    }

    
    /**
     * m is the freshly parsed load and o is its stored version. The shipper, the consignee and
     * each stop (matched by stop number) take expanded, weather, routes, feedback token and
     * action-triggered state from o. Stops with no stored match keep their parsed values.
     */
    private void transferStopState(Load m, com.tordevio.sdk.loads.dao.Load l) {
    	Gson gson = createGson();
    	Load o = l.getLoad(gson);
        
        m.setActionTriggered(o.getActionTriggered());
		if (m.consignee != null && o.consignee != null) {
			m.consignee.setExpanded(o.consignee.isExpanded());
			m.consignee.setShowWeather(o.consignee.isShowWeather());
			m.consignee.setWeatherData(o.consignee.getWeatherData());
			m.consignee.setRoutes(o.consignee.getRoutes());
            m.consignee.setFeedbackToken(o.consignee.getFeedbackToken());
            m.consignee.setActionTriggered(o.consignee.getActionTriggered());
		}
		if (m.shipper != null && o.shipper != null) {
			m.shipper.setExpanded(o.shipper.isExpanded());
			m.shipper.setShowWeather(o.shipper.isShowWeather());
			m.shipper.setWeatherData(o.shipper.getWeatherData());
			m.shipper.setRoutes(o.shipper.getRoutes());
            m.shipper.setFeedbackToken(o.shipper.getFeedbackToken());
            m.shipper.setActionTriggered(o.shipper.getActionTriggered());
		}
		
    	if (m.getStops() != null && o.getStops() != null) {
    		for (Stop s : m.getStops()) {
	    		Stop os = o.getStop(s.getStopNumber());
	    		
	    		if (os != null) {
	    			s.setExpanded(os.isExpanded());
	    			s.setShowWeather(os.isShowWeather());
	    			s.setWeatherData(os.getWeatherData());
                    s.setRoutes(os.getRoutes());
	    			s.setFeedbackToken(os.getFeedbackToken());
	    			s.setActionTriggered(os.getActionTriggered());
	    		}
	    	}
    	}
    }
    
    protected static boolean hasEverSynced(Context context, IConfig config) {
    	SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    	return prefs.getBoolean(HAS_SYNCED, false);
    }
    
    protected static void setHasEverSynced(Context context, IConfig config, boolean hasSynced) {
    	SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    	prefs.putBoolean(HAS_SYNCED, hasSynced);
    	prefs.commit();
    }
    
    protected static void deleteHasEverSynced(Context context, IConfig config) {
    	SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    	prefs.remove(HAS_SYNCED);
    	prefs.commit();
    }
    
    private static void setLastSynced(Context context, IConfig config, Date lastSynced) {
    	SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    	prefs.putLong(LOADS_LAST_SYNCED, lastSynced.getTime());
    	prefs.commit();
    }
    
    public static void deleteLastSynced(Context context, IConfig config) {
    	SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    	prefs.remove(LOADS_LAST_SYNCED);
    	prefs.commit();
    }
    
    public static Date getLastSynced(Context context, IConfig config) {
    	SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    	long date = prefs.getLong(LOADS_LAST_SYNCED, 0L);
    	// A missing key reads as 0 and maps to null, which callers treat as never synced.
    	return (date > 0) ? new Date(date) : null;
    }
    
    /**
     * Holds the DAO it was created with, so it keeps reading that connection even after
     * LoadManager.reset.
     */
    public static class Loader extends AsyncTaskLoader<LoaderResult> {
        protected List<Load> mLoads;
        protected LoaderResult mLastLoaderResult = null;
        protected IConfig mConfig;
        protected LoadDao mDao;
        protected Boolean mActiveLoads;

        public Loader(Context context, IConfig config, LoadDao dao) {
            super(context);
            mConfig = config;
            mDao = dao;
        }
        
        public Loader(Context context, IConfig config, LoadDao dao, boolean activeLoads) {
        	super(context);
        	mConfig = config;
        	mDao = dao;
        	mActiveLoads = activeLoads;
        }

        @Override
        public LoaderResult loadInBackground() {
            Log.d(LOG_TAG, "Reading saved loads from the database...");
            List<Load> loads = new ArrayList<Load>();
            boolean hidingNonActiveLoads = false;
            try {
            	QueryBuilder<com.tordevio.sdk.loads.dao.Load> queryBuilder;
            	List<com.tordevio.sdk.loads.dao.Load> list;
            	if (mActiveLoads != null) {
            		queryBuilder = mDao
            			.queryBuilder()
            			.where(LoadDao.Properties.Active.eq(mActiveLoads))
            			.orderAsc(LoadDao.Properties.SortOrder);
            		list = queryBuilder.list();
            	} else {
            		queryBuilder = mDao
	        			.queryBuilder()
	        			.orderAsc(LoadDao.Properties.SortOrder);
	        		list = queryBuilder.list();
            	}
                loads = new ArrayList<Load>(list.size());
                Gson gson = LoadManager.createGson();
                for (com.tordevio.sdk.loads.dao.Load l : list) {
                	loads.add(l.getLoad(gson));
                }
                if (mActiveLoads != null) {
                	if (mActiveLoads && mDao.queryBuilder()
                			.where(LoadDao.Properties.Active.eq(false)).count() > 0) {
                		hidingNonActiveLoads = true;
                	}
                }
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Error looking up loads from db: " + ex.getMessage());
            }
            
            return new LoaderResult(loads, hidingNonActiveLoads);
        }

        @Override
        public void deliverResult(LoaderResult res) {
            Log.d(LOG_TAG, "Read " + res.getLoads().size() + " loads.");
            if (!hasEverSynced(getContext(), mConfig) && res.getLoads().isEmpty()) {
            	mLoads = null;
            	mLastLoaderResult = new LoaderResult(mLoads, res.isHidingNonActiveLoads());
            } else {
            	mLoads = res.getLoads();
            	mLastLoaderResult = res;
            }
            
            if (isStarted()) {
                super.deliverResult(mLastLoaderResult);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mLoads != null && mLastLoaderResult != null) {
                deliverResult(mLastLoaderResult);
            }

            if (takeContentChanged() || mLoads == null) {
                forceLoad();
            }
        }
    }
    
    /**
     * getLoads may return null, meaning no sync has happened yet; an empty list means synced with
     * nothing to show.
     */
    public static class LoaderResult {
        protected List<Load> mLoads;
        protected boolean mHidingNonActiveLoads;

        public LoaderResult(List<Load> loads, boolean areHiding) {
            mLoads = loads;
            mHidingNonActiveLoads = areHiding;
        }

        public List<Load> getLoads() {
            return mLoads;
        }
        
        public boolean isHidingNonActiveLoads() {
        	return mHidingNonActiveLoads;
        }
    }
}
