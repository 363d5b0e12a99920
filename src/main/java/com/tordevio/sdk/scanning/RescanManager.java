package com.tordevio.sdk.scanning;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateFailedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.dao.DaoMaster;
import com.tordevio.sdk.scanning.internal.dao.DaoSession;
import com.tordevio.sdk.scanning.internal.dao.RescanRequestDao;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The class is responsible for managing requests for rescans.
 */
public class RescanManager {

    /**
     * Instance variables
     */
    protected List<RescanRequest> mRequests;

    /**
     * Dependency injections
     */
    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected RequestQueue mRequestQueue;

    @Inject
    protected SessionManager mSessionManager;

    /**
     * Database
     */
    protected RescanRequestDao mDao;
    
    /**
     * Activities should show a "no rescans" empty display if requests
     * have not been loaded but a refresh is in progress. This pref
     * makes sure we only show those "no rescans" empty displays if
     * the user hasn't ever synced before. (if they have, show a blank screen
     * and nothing else)
     */
    protected static final String HAS_SYNCED = "RESCANS_HAVE_SYNCED";

    /**
     * Cache a reference to the application, for getting
     * config bits out of the preference manager
     */
    protected InjectingApplication mApplication;

    public RescanManager(Application application) {
        mApplication = (InjectingApplication) application;
        mApplication.getObjectGraph().inject(this);
        this.reset();
    }

    public Loader createLoader(Context context) {
        return new Loader(context, mConfig, mDao);
    }

    public Loader createLoader(Context context, String loadId) {
        return new Loader(context, mConfig, mDao, loadId);
    }

    /**
     * Erase everything known about all of the rescans, wiping out
     * the database and config prefs *hard.*
     */
    public void destroyEverything() {
        // Both calls pass true, so the drop tolerates missing tables and the create tolerates
        // existing ones. This makes the wipe safe to run on a fresh or half-built database.
        DaoMaster.dropAllTables(mDao.getDatabase(), true);
        DaoMaster.createAllTables(mDao.getDatabase(), true);
        // The flag is removed, not set to false. Loaders therefore treat the next empty result as
        // "never synced" and deliver null.
        deleteHasEverSynced(mApplication, mConfig);
        mRequests = null;
    }

    /**
     * Replaces the in-memory list used by getRequest. The database is left untouched.
     */
    public void setRescanRequests(List<RescanRequest> rescanRequests) {
        mRequests = rescanRequests;
    }

    /**
     * Reset the Dao
     */
    public void reset() {
        // The previous session's database is closed before a new one is opened. Loaders capture
        // the DAO when they are created, so any made before a reset still refer to the earlier
        // session.
        if (mDao != null) {
            mDao.getSession().getDatabase().close();
        }
        DaoMaster dm = new DaoMaster(getDatabaseHelper().getWritableDatabase());
        DaoSession session = dm.newSession();
        mDao = session.getRescanRequestDao();
    }

    /** Synchronize rescan requests with the server */
    public void synchronize() {
        // Returns before any network work is queued. It posts no start or end events when Drive
        // Axle authentication is missing.
        this.fetch();
    }

    /**
     * Searches only the in-memory list from the last sync or setRescanRequests, not the database.
     * Returns null before the first sync or when no id matches.
     */
    public RescanRequest getRequest(String id) {
        if (mRequests != null) {
            for (RescanRequest request : mRequests) {
                if (request.getId().equals(id))
                    return request;
            }
        }

        return null;
    }

    /**
     * Return a count of the rescan requests for this load identifier
     * @param loadId
     * @return long
     */
    public long rescanRequestsForLoad(String loadId) {
        // In SQL, "Deleted != true" is not true for NULL, so the isNull branch is needed. Without
        // it, rows that were never marked deleted would not be counted.
        QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb = mDao.queryBuilder().orderAsc(RescanRequestDao.Properties.CreatedAt);
        return qb
                .where(qb.or(RescanRequestDao.Properties.Deleted.notEq(true), RescanRequestDao.Properties.Deleted.isNull()))
                .where(RescanRequestDao.Properties.ClientLoadID.eq(loadId))
                .count();
    }

    /**
     * Delete a local rescan request. The rescan is only marked as deleted
     * and kept in the database so we remember to not show it again.
     * @param requestId
     */
    public void deleteLocalRequest(String requestId) {
        // Matches on the server id, not the local row id. An unknown id is a no-op. greenDAO's
        // unique() expects at most one matching row.
        com.tordevio.sdk.scanning.internal.dao.RescanRequest req =
                mDao.queryBuilder()
                .where(RescanRequestDao.Properties.RemoteId.eq(requestId))
                .unique();
        if (req != null) {
            // The row is kept and only flagged. Sync updates never write the Deleted column, so
            // the flag survives later syncs while the server still returns the request.
            req.setDeleted(true);
            mDao.update(req);
        }
    }

    /**
     * Check to see if the RescanRequest with the corresponding ID exists.
     * @param requestId
     * @return
     */
    public boolean hasRequest(String requestId) {
        // Only rows whose Deleted column is NULL count here. A row stored with Deleted false is
        // treated as absent, unlike in rescanRequestsForLoad and the Loader.
        return mDao
                .queryBuilder().where(RescanRequestDao.Properties.RemoteId.eq(requestId)).where(RescanRequestDao.Properties.Deleted.isNull()).count() > 0;
    }

    /**
     * Send a decline with the provided reason ID to the server
     * this also calls deleteLocalRequest with the RescanRequest ID
     *
     */
    public void declineRescan(RescanRequest request, int reasonId) {
        String accessToken = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();
        Uri.Builder uriBuilder = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/rescan_requests/" + request.getId().toString() + ".json").buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        // The token and reason travel as form fields in the PUT body, with the reason sent as its
        // decimal string.
        params.put("auth_token", accessToken);
        params.put("decline_reason_id", String.valueOf(reasonId));
        String uri = uriBuilder.build().toString();
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        FormRequest req = new FormRequest(
                Request.Method.PUT,
                uri,
                params,
                headers,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("###", "response " + response);
                        mEventBus.post(new RescanRequestUpdateSucceededEvent());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mEventBus.post(new RescanRequestUpdateFailedEvent());
                        Log.d("###", "err" + error);
                    }
                });
        mRequestQueue.add(req);
        // The local row is flagged as soon as the request is queued. This happens whatever the
        // server later answers; the outcome is reported only through the posted events.
        deleteLocalRequest(request.getId());
    }

    /**
     * Get the database helper we'll use, which also applies schema updates
     * @return DaoMaster.DevOpenHelper
     */
    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        // The database file is named after this class's package. greenDAO's DevOpenHelper handles
        // a schema version change by dropping and recreating the tables, which discards saved
        // requests.
        return new DaoMaster.DevOpenHelper(mApplication, this.getClass().getPackage().getName(), null);
    }

    protected void fetch() {
        if ((mSessionManager.getAuthentication() == null) ||
                (!mSessionManager.getAuthentication().isDriveAxleAuthenticated())) {
            Log.d(mConfig.getTag(), "Unable to sync rescan requests due to missing Drive Axle authentication.");
            return;
        }

        String accessToken = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();
        Uri.Builder uriBuilder = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/rescan_requests.json").buildUpon();
        Uri uri = uriBuilder.appendQueryParameter("auth_token", accessToken).build();
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        FormRequest req = new FormRequest(
                Request.Method.GET,
                uri.toString(),
                null,
                headers,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("###", "response " + response);
                        // Parsing and database writes happen on an AsyncTask so they stay off the
                        // main thread where Volley delivers responses.
                        new ResponseParser().execute(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure is followed by an end event, so listeners that wait for
                        // SynchronizeEndedEvent stop waiting on errors as well as on success.
                        mEventBus.post(new SynchronizeFailedEvent(error));
                        mEventBus.post(new SynchronizeEndedEvent());
                        Log.d("###", "err" + error);
                    }
                });

        // Posted before the request is queued, so the start event always precedes the matching end
        // event.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(req);
    }

    /**
     * Turn a list of rescan requests into a map of id => request
     * @param reqs
     * @return
     */
    protected Map<String, RescanRequest> getRescanRequestMap(List<RescanRequest> reqs) {
        Map<String, RescanRequest> ret = new HashMap<String, RescanRequest>();
        for (RescanRequest req : reqs) {
            // If two requests share an id, the later one in the list wins.
            ret.put(req.getId(), req);
        }
        return ret;
    }

    /**
     * Persists the passed rescan request list to the database,
     * removing old objects and updating matches.
     * @param rescanRequests
     */
    protected void saveRequests(List<RescanRequest> rescanRequests) {
        Map<String, RescanRequest> reqMap = getRescanRequestMap(rescanRequests);
        Gson gson = createGsonWithUnderscoreNamingPolicy();
        List<com.tordevio.sdk.scanning.internal.dao.RescanRequest> databaseReqs = mDao.loadAll();

        // Rows whose server id is absent from the response are physically deleted, including rows
        // flagged as locally deleted. Matched ids are removed from the map so that only new
        // requests remain for insertion.
        for (com.tordevio.sdk.scanning.internal.dao.RescanRequest req : databaseReqs) {
            if (reqMap.containsKey(req.getRemoteId())) {
                update(gson, req, reqMap.get(req.getRemoteId()));
                reqMap.remove(req.getRemoteId());
            } else {
                mDao.delete(req);
            }
        }

        for (RescanRequest req : reqMap.values()) {
            com.tordevio.sdk.scanning.internal.dao.RescanRequest dbr = toRescanRequest(gson, req);
            mDao.insert(dbr);
        }
    }

    /**
     * Updates the database row with the provided rescan information
     * @param gson
     * @param req
     * @param rescanRequest
     */
    protected void update(Gson gson, com.tordevio.sdk.scanning.internal.dao.RescanRequest req, RescanRequest rescanRequest) {
        SQLiteDatabase db = mDao.getDatabase();
        db.beginTransaction();
        try {
            // The content values omit the Deleted and RemoteId columns, so an update never clears
            // a local deletion flag.
            db.update("RESCAN_REQUEST", toContentValues(gson, rescanRequest),
                    RescanRequestDao.Properties.Id.columnName + " = ?",
                    new String[]{req.getId().toString()}
            );
            db.setTransactionSuccessful();
        } catch (Throwable ex) {
            Log.e("eleos-mobile-sdk.scan", "Exception thrown in rescan request update", ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get a content values instance fo the rescan request
     * @param gson
     * @param rescanRequest
     * @return ContentValues
     */
    protected ContentValues toContentValues(Gson gson, RescanRequest rescanRequest) {
        com.tordevio.sdk.scanning.internal.dao.RescanRequest rr = toRescanRequest(gson, rescanRequest);
        ContentValues cv = new ContentValues();
        cv.put(RescanRequestDao.Properties.AvailableDeclineReasonsJSON.columnName, rr.getAvailableDeclineReasonsJSON());
        cv.put(RescanRequestDao.Properties.BillOfLadingNumber.columnName, rr.getBillOfLadingNumber());
        // Both dates must be non-null here, since getTime is called on them.
        cv.put(RescanRequestDao.Properties.CreatedAt.columnName, rr.getCreatedAt().getTime());
        cv.put(RescanRequestDao.Properties.CustomerName.columnName, rr.getCustomerName());
        cv.put(RescanRequestDao.Properties.CustomMetadata.columnName, rr.getCustomMetadata());
        cv.put(RescanRequestDao.Properties.DocumentCreatedAt.columnName, rr.getDocumentCreatedAt().getTime());
        cv.put(RescanRequestDao.Properties.DocumentPagesJSON.columnName, rr.getDocumentPagesJSON());
        cv.put(RescanRequestDao.Properties.DocumentTypesJSON.columnName, rr.getDocumentTypesJSON());
        cv.put(RescanRequestDao.Properties.LoadNumber.columnName, rr.getLoadNumber());
        cv.put(RescanRequestDao.Properties.Notes.columnName, rr.getNotes());
        cv.put(RescanRequestDao.Properties.ThumbnailUrl.columnName, rr.getThumbnailUrl());
        cv.put(RescanRequestDao.Properties.ClientLoadID.columnName, rr.getClientLoadID());
        return cv;
    }

    /**
     * Serialize a RescanRequest to a DAO RescanRequest, which
     * primarily involves parsing arbitrary object bits to JSON
     * @param gson
     * @param req
     * @return
     */
    protected static com.tordevio.sdk.scanning.internal.dao.RescanRequest toRescanRequest(Gson gson, RescanRequest req) {
        com.tordevio.sdk.scanning.internal.dao.RescanRequest ret =
            new com.tordevio.sdk.scanning.internal.dao.RescanRequest();

        ret.setRemoteId(req.getId());
        // The nested collections and metadata are stored as JSON text columns and parsed back by
        // the inverse conversion below.
        ret.setCustomMetadata(gson.toJson(req.getCustomMetadata()));
        ret.setBillOfLadingNumber(req.getBillOfLadingNumber());
        ret.setClientLoadID(req.getClientLoadId());
        ret.setAvailableDeclineReasonsJSON(gson.toJson(req.getAvailableDeclineReasons()));
        ret.setDocumentTypesJSON(gson.toJson(req.getDocumentTypes()));
        ret.setCreatedAt(req.getCreatedAt());
        ret.setDocumentCreatedAt(req.getDocumentCreatedAt());
        ret.setCustomerName(req.getCustomerName());
        ret.setLoadNumber(req.getLoadNumber());
        ret.setNotes(req.getNotes());
        ret.setThumbnailUrl(req.getThumbnailUrl());
        ret.setDocumentPagesJSON(gson.toJson(req.getDocumentPages()));

        return ret;
    }

    /**
     * Inverse transformation of above
     * @param gson
     * @param req
     * @return
     */
    protected static RescanRequest toRescanRequest(Gson gson, com.tordevio.sdk.scanning.internal.dao.RescanRequest req) {
        RescanRequest ret = new RescanRequest();
        ret.setId(req.getRemoteId());
        // Custom metadata comes back as a LinkedTreeMap, which preserves key order; nested objects
        // also come back as maps rather than typed classes.
        ret.setCustomMetadata(gson.fromJson(req.getCustomMetadata(), new LinkedTreeMap().getClass()));
        ret.setBillOfLadingNumber(req.getBillOfLadingNumber());

        // TypeTokens keep the generic element types, which erasure would otherwise lose. Without
        // them Gson would produce lists of maps.
        Type declineReasonsType = new TypeToken<List<DeclineReason>>() {
        }.getType();
        Type pagesType = new TypeToken<List<RescanDocumentPage>>() {
        }.getType();

        ret.setAvailableDeclineReasons((List<DeclineReason>) gson.fromJson(req.getAvailableDeclineReasonsJSON(), declineReasonsType));
        ret.setDocumentPages((List<RescanDocumentPage>) gson.fromJson(req.getDocumentPagesJSON(), pagesType));
        ret.setDocumentTypes(gson.<String[]>fromJson(req.getDocumentTypesJSON(), new TypeToken<String[]>() {
        }.getType()));

        ret.setCreatedAt(req.getCreatedAt());
        ret.setDocumentCreatedAt(req.getDocumentCreatedAt());
        ret.setCustomerName(req.getCustomerName());
        ret.setLoadNumber(req.getLoadNumber());
        ret.setNotes(req.getNotes());
        ret.setThumbnailUrl(req.getThumbnailUrl());
        ret.setClientLoadId(req.getClientLoadID());

        return ret;
    }

    /**
     * Build and return the Gson parser that will properly turn created_at parameters into dates.
     *
     * @return Gson
     */
    public static Gson createGsonWithUnderscoreNamingPolicy() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    /**
     * Have rescans ever synced?
     * @param context
     * @param config
     * @return boolean
     */
    protected static boolean hasEverSynced(Context context, IConfig config) {
        // The flag lives in preferences named by the client key, so each client key keeps its own
        // sync state.
        return context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).getBoolean(HAS_SYNCED, false);
    }

    /**
     * Set the has synced flag
     * @param context
     * @param config
     * @param val
     */
    protected static void setHasEverSynced(Context context, IConfig config, boolean val) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
        prefs.putBoolean(HAS_SYNCED, val);
        // commit writes synchronously. The flag is therefore persisted before the parser's result
        // is delivered.
        prefs.commit();
    }

    /**
     * Remove any persistent setting for wheter or not the manager has pulled rescans.
     *
     * @param context
     * @param config
     */
    protected static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
        prefs.remove(HAS_SYNCED);
        prefs.commit();
    }

    /**
     * POJO representing a rescan request response
     */
    protected static class RescanRequestResponse {
        public List<RescanRequest> rescanRequests;
        public String nextBatch;
    }

    /**
     * Loads rescan requests from the repository into the Activity.
     */
    public static class Loader extends AsyncTaskLoader<List<RescanRequest>> {

        /**
         * Instance variables
         */
        protected List<RescanRequest> mRescanRequests;
        protected RescanRequestDao mDao;
        protected IConfig mConfig;
        protected String mLoadId;

        public Loader(Context context, IConfig config, RescanRequestDao dao) {
            this(context, config, dao, null);
        }

        /**
         * Load rescan requests for the provided load identifier only
         * @param context
         * @param config
         * @param dao
         * @param loadId
         */
        public Loader(Context context, IConfig config, RescanRequestDao dao, String loadId) {
            super(context);
            mConfig = config;
            mDao = dao;
            mLoadId = loadId;
        }

        @Override
        public List<RescanRequest> loadInBackground() {
            Log.d("eleos-mobile-sdk.scan", "Reading saved RescanRequests from the database...");

            QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb = mDao.queryBuilder().orderAsc(RescanRequestDao.Properties.CreatedAt);
            // Same NULL-aware filter as rescanRequestsForLoad, so rows never marked deleted are
            // included. Results are ordered oldest first by creation time.
            qb = qb.where(qb.or(RescanRequestDao.Properties.Deleted.notEq(true), RescanRequestDao.Properties.Deleted.isNull()));
            if (mLoadId != null) {
                qb = qb.where(RescanRequestDao.Properties.ClientLoadID.eq(mLoadId));
            }

            List<com.tordevio.sdk.scanning.internal.dao.RescanRequest> databaseRescanRequests = qb.list();
            List<RescanRequest> rescanRequests = new ArrayList<RescanRequest>(databaseRescanRequests.size());
            Gson gson = RescanManager.createGsonWithUnderscoreNamingPolicy();
            for (com.tordevio.sdk.scanning.internal.dao.RescanRequest rescanRequest : databaseRescanRequests) {
                rescanRequests.add(toRescanRequest(gson, rescanRequest));
            }
            return rescanRequests;
        }

        /**
         * Called when there is new data to deliver to the client. An empty
         * list is delivered as null if rescans have never been synced.
         */
        @Override
        public void deliverResult(List<RescanRequest> rescanRequests) {
            Log.d("eleos-mobile-sdk.scan", "Read " + rescanRequests.size() + " rescan requests.");
            // An empty list becomes null only when no sync has ever finished. Callers use null to
            // show the "no rescans" display, and an empty list to show a blank screen.
            if (hasEverSynced(getContext(), mConfig) || !rescanRequests.isEmpty()) {
                mRescanRequests = rescanRequests;
            } else {
                mRescanRequests = null;
            }

            // The result is cached even while stopped, so onStartLoading can hand it over later.
            if (isStarted()) {
                super.deliverResult(mRescanRequests);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mRescanRequests != null) {
                deliverResult(mRescanRequests);
            }

            // A null cache also forces a load. This means a never-synced, empty result is re-read
            // from the database on every start.
            if (takeContentChanged() || mRescanRequests == null) {
                forceLoad();
            }
        }
    }

    /**
     * An AsyncTask that takes a response from the
     * server and parses it into objects. Then it saves the
     * parsed results to the database, finally updating the manager
     * with the newest results so they can be delivered to any interested
     * activities.
     */
    protected class ResponseParser extends AsyncTask<String, Void, List<RescanRequest>> {

        @Override
        protected List<RescanRequest> doInBackground(String... response) {
            Gson gson = createGsonWithUnderscoreNamingPolicy();
            // The first argument is the raw response body from fetch.
            RescanRequestResponse responseObj = gson.fromJson(response[0], RescanRequestResponse.class);

            try {
                saveRequests(responseObj.rescanRequests);
            } catch (IllegalStateException e) {
                Log.e("eleos-mobile-sdk.scan", "Encountered exception when saving loads", e);
            }

            // The synced flag is set even when saving threw the caught exception.
            setHasEverSynced(mApplication, mConfig, true);
            return responseObj.rescanRequests;
        }

        @Override
        protected void onPostExecute(List<RescanRequest> objs) {
            // The in-memory list holds the parsed server response, not the database contents, so
            // it can include requests that are flagged as locally deleted. This runs on the main
            // thread.
            mRequests = objs;
            mEventBus.post(new SynchronizeEndedEvent());
            mEventBus.post(new RescanRequestListChangedEvent(mRequests));
        }
    }
}
