/*
 * Loads one form version by its form code through a support-library loader. When the first load
 * returns nothing, it asks the ConversationManager to sync and loads again after a sync success
 * event. Sync failures are retried through the retry policy, with each retry delayed on a Handler;
 * once the policy throws, the activity is told the limit was reached. Results flow to the attached
 * activity through Callbacks, and while detached the empty dummy callbacks absorb them. The
 * fragment keeps its instance across activity recreation, so the loaded version and the
 * first-failure flag survive, and onCreate needs the form code argument that newInstance sets.
 */
package com.tordevio.app.messaging.task;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.DefaultRetryPolicy;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.RetryPolicy;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Async task for loading FormVersion. Manages the loading of FormVersion objects from the App's
 * Loader Manager, and syncing when a given FormVersion isn't already in the database.
 *
 */
public class LoadFormVersionTaskFragment extends InjectingFragment
        implements LoaderManager.LoaderCallbacks<FormVersion> {

    protected static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    /**
     * Passed as the retry limit of the policy built in the constructor; after that many failed
     * syncs the policy throws and onSyncRetryLimitReached fires.
     */
    protected static final int SYNC_RETRY_LIMIT = 3;

    /**
     * Set after the first empty load and never reset here, so one empty load starts a sync and any
     * later empty load reports onNoSuchFormVersion.
     */
    protected boolean mHasFirstLoadFailed = false;
    protected String mFormCode;
    protected FormVersion mFormVersion;
    protected RetryPolicy mRetryPolicy;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    protected Callbacks mCallbacks;
    
    public interface Callbacks {
        void onFormVersionLoadComplete(FormVersion version);

        void onSyncFailed();

        void onNoSuchFormVersion();

        void onSyncRetryLimitReached();
    }

    /**
     * Shared no-op callbacks in place before onAttach and after onDetach, so callbacks can be
     * invoked without null checks and without holding a finished activity.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onFormVersionLoadComplete(FormVersion version) { }

        @Override
        public void onSyncFailed() { }

        @Override
        public void onNoSuchFormVersion() { }

        @Override
        public void onSyncRetryLimitReached() { }
    };

    public static LoadFormVersionTaskFragment newInstance(String code) {
        LoadFormVersionTaskFragment f = new LoadFormVersionTaskFragment();

        // Supply the form code as an argument.
        Bundle args = new Bundle();
        args.putString(ARG_FORM_CODE, code);
        f.setArguments(args);

        return f;
    }

    public LoadFormVersionTaskFragment() {
        super();
        mRetryPolicy = new DefaultRetryPolicy(0, SYNC_RETRY_LIMIT, 1.0F);
        mCallbacks = sDummyCallbacks;
    }
    
    /**
     * Called when the fragment is first created, and sets it up to retain
     * instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        
        // Registered here and unregistered only in onDestroy, so sync events still arrive while
        // the retained fragment is between activities and then reach the dummy callbacks.
        mEventBus.register(this);

        // A missing bundle or key throws, so the fragment must be built with newInstance.
        if (getArguments() != null && getArguments().containsKey(ARG_FORM_CODE)) {
            mFormCode = getArguments().getString(ARG_FORM_CODE);
        } else {
            throw new IllegalArgumentException("LoadFormVersionTaskFragment requires an "
                    + ARG_FORM_CODE);
        }

        // If the Activity is already started, begin loading data
        if (getActivity() != null) {
            // On first creation the fragment is already attached at this point, so this call
            // starts the first load.
            refresh();
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;

        // If an arg has been supplied, make sure we load it now
        if (mFormCode != null) {
            // On first creation mFormCode is still null here because onAttach runs before
            // onCreate, so this only reloads when a retained instance is attached to a new
            // activity.
            refresh();
        }
    }

    /**
     * Swap in the dummy callbacks so we don't accidentally leak the Activity
     * instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    public void refresh(LoaderManager manager) {
        Log.d(mConfig.getTag(), "Starting form version database loader");
        // Loader id 4 must match the checks in onCreateLoader and onLoadFinished; restartLoader
        // drops any earlier loader with that id and runs a fresh query.
        manager.restartLoader(4, null, this);
    }
    
    public void refresh() {
        if (getActivity() != null) {
            refresh(getActivity().getSupportLoaderManager());
        } else {
            // The new RuntimeException is only logged for its stack trace and is never thrown.
            Log.e(mConfig.getTag(), "Trying to refresh a detached LoadFormVersionTaskFragment."
                    + " Here's a stack trace.", new RuntimeException());
        }
    }

    public FormVersion getFormVersion() {
        return mFormVersion;
    }

    ///////////////////////////////////////////////////////////////////////////
    // EventBus event handlers
    ///////////////////////////////////////////////////////////////////////////

    public void onEventMainThread(SynchronizeFailedEvent event) {
        try {
            // Throws once the retry limit has been reached
            mRetryPolicy.retry(new OperationCanceledException());
            Log.d(mConfig.getTag(), "Sync failed; trying attempt #" + mRetryPolicy.getCurrentRetryCount()
                    + " after " + mRetryPolicy.getCurrentTimeout() + " ms");
            
            // The Handler binds to the main thread's looper because this handler runs on the main
            // thread; the sync is posted after the policy's current timeout.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConversationManager.sync(false);
                }
            }, mRetryPolicy.getCurrentTimeout());
        } catch (Exception ex) {
            // Only the policy's OperationCanceledException means the limit is reached; any other
            // exception is logged and no further retry is scheduled.
            if (ex instanceof OperationCanceledException) {
                mCallbacks.onSyncRetryLimitReached();
            } else {
                Log.d(mConfig.getTag(), "Exception occurred while handling a sync failure: ", ex);
            }
        }
    }

    public void onEventMainThread(SynchronizeSucceededEvent event) {
        // A successful sync reloads from the database, and a still-empty result then reaches
        // onNoSuchFormVersion.
        refresh();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loader callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public AsyncTaskLoader<FormVersion> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<FormVersion> loader = null;
        switch (id) {
            case 4:
                Log.d(mConfig.getTag(), "Initialized LoadFormVersionTaskFragment loader");
                loader = mConversationManager.createFormVersionLoader(mFormCode);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<FormVersion> loader, FormVersion version) {
        if (4 == loader.getId()) {
            Log.d(mConfig.getTag(), "LoadFormVersionTaskFragment loader finished; data=" + version);
            mFormVersion = version;

            // Example: the first load is null and the flag is false, so a sync starts;
            // SynchronizeSucceededEvent triggers refresh, and a second null now calls
            // onNoSuchFormVersion. A non-null result at any point goes straight to
            // onFormVersionLoadComplete.
            if (mFormVersion != null) {
                mCallbacks.onFormVersionLoadComplete(mFormVersion);
            } else {
                if (!mHasFirstLoadFailed) {
                    Log.d(mConfig.getTag(), "Initial load failed; starting sync");
                    mHasFirstLoadFailed = true;
                    mConversationManager.sync(false);
                    
                } else {
                    Log.d(mConfig.getTag(), "Second load failed; giving up");
                    mCallbacks.onNoSuchFormVersion();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<FormVersion> loader) { }
}
