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
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.loads.dao.TodoDao;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.loads.event.TodoListChangedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Fetches, persists, and provides access to the list of todos.
 */
public class TodoManager {

    /**
     * This preference key holds the last successful sync as epoch milliseconds.
     */
    public static final String TODOS_LAST_SYNCED = "TODOS_LAST_SYNCED";
    /**
     * Set after every parse attempt. Loader.deliverResult uses it to tell "never synced" from
     * "synced but empty".
     */
    protected static final String HAS_SYNCED = "HAS_SYNCED_TODOS";

    protected Application mApplication;

    @Inject protected SessionManager mSessionManager;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;
    @Inject protected ResourceManager mResourceManager;

    /**
     * reset replaces this DAO and closes the old database. A Loader made earlier by createLoader
     * keeps the DAO it was given.
     */
    protected TodoDao mDao = null;
    /**
     * Null means "not loaded yet" for isLoaded. ResponseParser, setTodos and destroyEverything
     * change it.
     */
    protected List<Todo> mTodos;
    /**
     * A human-readable label, not a date; updateLastSynced rebuilds it.
     */
    protected String mLastSynced = "Never";


    public TodoManager(Application application) {
        mApplication = application;
        ((InjectingApplication) application).getObjectGraph().inject(this);
        reset();
        updateLastSynced();
    }

    /**
     * Closes any database that is already open before opening a new writable one. Opening goes
     * through getDatabaseHelper, which first calls logoutIfUnauthenticated on the session.
     */
    public void reset() {
        if (mDao != null)
            mDao.getSession().getDatabase().close();
        DaoMaster daoMaster = new DaoMaster(getDatabaseHelper().getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        mDao = daoSession.getTodoDao();
    }

    /**
     * Fetch the latest list of todos from the server. When the request is complete a TodoListChangedEvent
     * will be fired on the EventBus.
     */
    public void synchronize() {
        // Does nothing, and posts no events, when there is no authentication; see fetch.
        fetch();
    }

    public Loader createLoader(Context context, boolean includeCompleted) {
        // The Loader gets the DAO that is current at this moment.
        return new Loader(context, mConfig, mDao, includeCompleted);
    }

    /**
     * Delete all todos from the database.
     */
    public void destroyEverything() {
        // The true flags let the drop and create run whether or not the tables exist. The sync
        // preferences are then cleared, and the label goes back to "Never".
        DaoMaster.dropAllTables(mDao.getDatabase(), true);
        DaoMaster.createAllTables(mDao.getDatabase(), true);

        deleteHasEverSynced(mApplication, mConfig);
        deleteLastSynced(mApplication, mConfig);
        mTodos = null;
        updateLastSynced();
    }

    public boolean isLoaded() {
        return mTodos != null;
    }

    /**
     * Inject client's todos to mTodos TodoManager
     *
     * @param todos
     */
    public void setTodos(List<Todo> todos) {
        mTodos = todos;
    }

    public String getLastSynced() {
        return mLastSynced;
    }

    protected void updateLastSynced() {
        // With no stored time the label stays "Never". Otherwise it is formatted in the device
        // locale with a numeric date and a time.
        Date lastUpdated = TodoManager.getLastSynced(mApplication, mConfig);
        mLastSynced = "Never";
        if (lastUpdated != null) {
            mLastSynced = DateUtils.formatDateTime(mApplication,
                    lastUpdated.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_NUMERIC_DATE);
        }
    }

    protected void fetch() {
        // Without authentication no request is sent and no event is posted.
        if (mSessionManager.getAuthentication() != null) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Client-Key", mConfig.getClientKey());
            // The server expects the session token in the "Token token=<value>" form.
            headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
            headers.put("Accept", "application/json");

            FormRequest req = new FormRequest(
                    Request.Method.GET, mConfig.getBaseUrl() + "/todos", new HashMap<String, String>(), headers,
                    new Response.Listener<String>() {
                        public void onResponse(String body) {
                            // Parsing and writing to the database happen off the main thread in
                            // ResponseParser.
                            new ResponseParser().execute(body);
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            mEventBus.post(new SynchronizeFailedEvent());
                        }
                    }
            );
            // A 30000 ms timeout with one retry and a backoff multiplier of 1.0: Volley adds 30000
            // × 1.0 to the timeout, so the retry waits 60000 ms.
            req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // The start event is posted before the request is queued, so subscribers always see it
            // before the end or failure event.
            mEventBus.post(new SynchronizeStartedEvent());
            mRequestQueue.add(req);
        }
    }

    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        mSessionManager.logoutIfUnauthenticated();
        // The database file is named after this class's package, "com.tordevio.sdk.loads".
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes.
        return new DaoMaster.DevOpenHelper(mApplication, getClass().getPackage().getName(), null);
    }

    protected List<Todo> parseResponse(String response) {
        Gson gson = Todo.createGson();
        TodosContainer todosHolder = gson.fromJson(response, TodosContainer.class);
        return todosHolder.todoList;
    }

    /**
     * Removes all todos which are not present in a server response and either
     * creates or updates all todos present.
     *
     * @param todos
     */
    protected void saveTodos(List<Todo> todos) {
        Map<String, Todo> todoMap = getTodoMap(todos);

        Todo.createGson();
        List<Todo> todoDaos = mDao.loadAll();
        // Rows already stored are updated in place when the server still lists their handle, and
        // deleted when it does not. Fields not copied here, such as completion time, keep their
        // local values.
        for (Todo todoDao : todoDaos) {
            if (todoMap.containsKey(todoDao.getHandle())) {
                Todo todo = todoMap.get(todoDao.getHandle());

                todoDao.setType(todo.getType());
                todoDao.setName(todo.getName());
                todoDao.setDescription(todo.getDescription());
                todoDao.setDueDate(todo.getDueDate());
                todoDao.setWarnAt(todo.getWarnAt());
                todoDao.setUrgentAt(todo.getUrgentAt());
                todoDao.setIconRef(todo.getIconRef());
                // The properties object is stored as its string form because the DAO column is a
                // string.
                todoDao.setStringProperties(todo.getProperties() != null ? todo.getProperties().toString() : null);

                mDao.update(todoDao);
                todoMap.remove(todoDao.getHandle());
            } else {
                mDao.delete(todoDao);
            }
        }

        for (Todo todo : todoMap.values()) {
            todo.setStringProperties(todo.getProperties() != null ? todo.getProperties().toString() : null);
            mDao.insert(todo);
        }
    }

    protected Map<String, Todo> getTodoMap(List<Todo> todos) {
        Map<String, Todo> ret = new HashMap<>();
        for (Todo todo : todos)
            ret.put(todo.getHandle(), todo);

        return ret;
    }

    protected static boolean hasEverSynced(Context context, IConfig config) {
        // Each client key has its own preferences file, so sync state is kept apart per client.
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        return prefs.getBoolean(HAS_SYNCED, false);
    }

    protected static void setHasEverSynced(Context context, IConfig config, boolean val) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(HAS_SYNCED, val);
        // commit writes at once, so hasEverSynced sees the new value right away.
        prefEditor.commit();
    }

    protected static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(HAS_SYNCED);
        prefEditor.commit();
    }

    private static void setLastSynced(Context context, IConfig config, Date date) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(TODOS_LAST_SYNCED, date.getTime());
        prefEditor.commit();
    }

    public static void deleteLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(TODOS_LAST_SYNCED);
        prefEditor.commit();
    }

    public static Date getLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        long v = prefs.getLong(TODOS_LAST_SYNCED, 0);
        // 0 is the stored default, so a missing key gives null.
        return v > 0 ? new Date(v) : null;
    }

    /**
     * doInBackground parses and saves on a worker thread. onPostExecute runs on the main thread,
     * so mTodos, the preferences and the event posts all happen there.
     */
    protected class ResponseParser extends AsyncTask<String, Void, List<Todo>> {

        /**
         * Set on the worker thread and read in onPostExecute; AsyncTask makes the worker's writes
         * visible to onPostExecute.
         */
        private boolean mFailed;

        @Override
        protected List<Todo> doInBackground(String... response) {
            Log.d("eleos-mobile-sdk.loads", "Parsing todo list response...");
            List<Todo> todos = null;
            try {
                todos = parseResponse(response[0]);
                saveTodos(todos);
            } catch (IllegalStateException e) {
                mFailed = true;
                Log.e("eleos-mobile-sdk.loads", "Encountered exception when saving todos", e);
            } catch (Exception ex) {
                mFailed = true;
                Log.e("eleos-mobile-sdk.loads", "Error parsing or saving todos.", ex);
            }

            // The flag is set even after a failure, so a failed first sync still counts as
            // "synced" for Loader.
            setHasEverSynced(mApplication, mConfig, true);
            return todos;
        }

        @Override
        protected void onPostExecute(List<Todo> todos) {
            if (todos != null) {
                Log.d("eleos-mobile-sdk.loads", "Parsed " + todos.size() + " todos.");
            } else {
                Log.w("eleos-mobile-sdk.loads", "Null todos!");
                // A null result becomes an empty list, so isLoaded reports true even after a
                // failed parse.
                todos = new ArrayList<>();
            }

            mTodos = todos;
            setHasEverSynced(mApplication, mConfig, true);
            // A failure skips the sync time and both success events, although mTodos was already
            // replaced above.
            if (mFailed) {
                mEventBus.post(new SynchronizeFailedEvent());
                return;
            }
            // The time is stored and the label rebuilt before the events go out, so subscribers
            // that read getLastSynced see the new value.
            setLastSynced(mApplication, mConfig, new Date());
            updateLastSynced();
            mEventBus.post(new SynchronizeEndedEvent());
            mEventBus.post(new TodoListChangedEvent());
        }

    }

    private class TodosContainer {
        @SerializedName("todoList") public List<Todo> todoList;

        public TodosContainer() {
        }
    }

    public static class Loader extends AsyncTaskLoader<List<Todo>> {

        protected IConfig mConfig;
        protected TodoDao mDao;
        protected List<Todo> mTodos;
        protected List<Todo> mLastLoaderResult = null;
        protected boolean mIncludeCompleted;
        
        public Loader(Context context, IConfig config, TodoDao dao, boolean includeCompleted) {
            super(context);
            mConfig = config;
            mDao = dao;
            mIncludeCompleted = includeCompleted;
        }

        @Override
        public List<Todo> loadInBackground() {
            Log.d("eleos-mobile-sdk.loads", "Reading saved todos from the database...");
            List<Todo> todos;
            if (mIncludeCompleted) {
                todos = mDao.queryBuilder().orderAsc(TodoDao.Properties.DueDate).list();
            } else {
                todos = mDao.queryBuilder().where(TodoDao.Properties.CompletedAt.isNull()).orderAsc(TodoDao.Properties.DueDate).list(); 
            }
            return todos;
        }

        @Override
        public void deliverResult(List<Todo> res) {
            Log.d("eleos-mobile-sdk.loads", "Read " + res.size() + " todos.");

            if (!TodoManager.hasEverSynced(getContext(), mConfig) && res.isEmpty()) {
                mTodos = null;
                mLastLoaderResult = mTodos;
            } else {
                mTodos = res;
                mLastLoaderResult = res;
            }

            // Results that arrive while the loader is stopped are kept in the cache but not handed
            // on.
            if (isStarted()) {
                super.deliverResult(mLastLoaderResult);
            }
        }

        @Override
        protected void onStartLoading() {
            // A cached result is handed over at once; mTodos is null in the never-synced, empty
            // case, so nothing is redelivered then.
            if (mTodos != null && mLastLoaderResult != null)
                deliverResult(mLastLoaderResult);

            // Reloads when content changed or nothing is cached, so the never-synced, empty case
            // queries again on every start.
            if (takeContentChanged() || mTodos == null)
                forceLoad();

        }

    }

}
