/*
 * Loads all conversations through a loader from ConversationManager and reports them to the host
 * activity, which must implement Callbacks. While resumed, the fragment listens on the EventBus.
 * ConversationsChangedEvent reloads the list, and ConversationsUnchangedEvent reports completion
 * without new data. sync() starts a sync, and getConversations() returns the last loaded list. The
 * instance is retained, so mConversations survives configuration changes.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class AllConversationsTaskFragment extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {

    // ~ Fragment callbacks interface
    public interface Callbacks {
        public void onLoadComplete(List<Conversation> result);
        public void onLoadComplete();
    }

    /**
     * Shared no-op callbacks used while detached, so results and events arriving then are dropped
     * instead of reaching an old activity.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadComplete(List<Conversation> result) {}
        @Override
        public void onLoadComplete() {}
    };

    // ~ Instance variables
    protected Callbacks mCallbacks = sDummyCallbacks;
    protected List<Conversation> mConversations;

    // ~ Services
    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; events posted while paused are not delivered here.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    public void sync() {
        Log.d(mConfig.getTag(), "Starting conversation manager sync");
        // Nothing is returned; this fragment reacts only to the change events handled below.
        mConversationManager.sync(true);
    }

    public void refresh() {
        if (null != getActivity()) {
            Log.d(mConfig.getTag(),
                "Starting conversation database loader");
            // restartLoader discards any loader with LOADER_ID and builds a new one through
            // onCreateLoader.
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    public List<Conversation> getConversations() {
        return mConversations;
    }

    // ~ Conversation Manager update events

    public void onEventMainThread(ConversationsChangedEvent event) {
        // A change reloads from the database, which ends in onLoadFinished.
        refresh();
    }

    public void onEventMainThread(ConversationsUnchangedEvent event) {
        // No change means no reload; the host just learns that loading ended.
        mCallbacks.onLoadComplete();
    }

    // ~ Callbacks Implementation

    protected static final int LOADER_ID = 1;

    @Override
    public AsyncTaskLoader<List<Conversation>> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<List<Conversation>> loader = null;
        switch (id) {
        case LOADER_ID:
            Log.d(mConfig.getTag(),
                "Initialized AllConversationsTaskFragment loader");
            loader = mConversationManager.createAllConversationsLoader();
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // Only LOADER_ID results replace mConversations. The callback below uses the stored value,
        // so null data leads to the no-argument onLoadComplete.
        if (LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(),
                "AllConversationsTaskFragment loader finished; data=" + data);
            mConversations = (List<Conversation>) data;
        }

        if (mConversations != null) {
            mCallbacks.onLoadComplete(mConversations);
        } else {
            mCallbacks.onLoadComplete();
        }
    }

}
