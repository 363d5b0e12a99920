/*
 * Loads a single conversation, chosen either by numeric id or by transaction UUID, through a
 * loader with id 2, and reports the result or a failure to the attached activity. sync asks the
 * ConversationManager to synchronize. While the fragment is resumed, a ConversationsChangedEvent
 * reloads the conversation and a ConversationsUnchangedEvent reports completion without reloading.
 * The instance is kept across activity recreation, so the chosen key and the last loaded
 * conversation persist, and while detached, results go to empty dummy callbacks.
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

import javax.inject.Inject;

public class OneConversationTaskFragment extends InjectingFragment
                                    implements LoaderManager.LoaderCallbacks<Conversation> {

    protected static final String ARG_CONVO_ID = "ARG_CONVO_ID";
    protected static final String ARG_TRANSACTION_UUID = "ARG_TRANSACTION_UUID";

    /**
     * A non-null id selects the lookup by id; otherwise the UUID field is used, and it stays null
     * if neither argument was given.
     */
    protected Long mConversationId = null;
    protected String mTransactionUuid = null;
    protected Conversation mConversation;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    protected Callbacks mCallbacks;
    
    public interface Callbacks {
        void onLoadComplete();

        void onLoadComplete(Conversation convo);

        void onLoadFailure();
    }

    /**
     * Empty callbacks used before attach and after detach so events and load results never touch a
     * destroyed activity.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        public void onLoadComplete() { }

        public void onLoadComplete(Conversation convo) { }

        public void onLoadFailure() { }
    };

    /**
     * Only one key is stored per instance; onCreate prefers ARG_CONVO_ID when present.
     */
    public static OneConversationTaskFragment newInstance(long id) {
        OneConversationTaskFragment f = new OneConversationTaskFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_CONVO_ID, id);
        f.setArguments(args);

        return f;
    }

    public static OneConversationTaskFragment newInstance(String uuid) {
        OneConversationTaskFragment f = new OneConversationTaskFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TRANSACTION_UUID, uuid);
        f.setArguments(args);

        return f;
    }

    public OneConversationTaskFragment() {
        super();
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
        
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_CONVO_ID)) {
                mConversationId = getArguments().getLong(ARG_CONVO_ID);
            } else {
                // getString returns null when the key is absent, so a bundle with neither key
                // leaves both fields null.
                mTransactionUuid = getArguments().getString(ARG_TRANSACTION_UUID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Events are received only between onResume and onPause; events posted while the fragment
        // is paused are not seen here.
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
        
        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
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

    public void sync() {
        Log.d(mConfig.getTag(), "Starting conversation manager sync");
        // The handlers below react to changed and unchanged conversation events, which reach this
        // fragment only while it is resumed.
        mConversationManager.sync(false);
    }

    public void refresh() {
        // Nothing happens while the fragment is detached.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting conversation database loader");
            getActivity().getSupportLoaderManager()
                    .restartLoader(2, null, this);
        }
    }

    public Conversation getConversation() {
        return mConversation;
    }

    ///////////////////////////////////////////////////////////////////////////
    // EventBus event handlers
    ///////////////////////////////////////////////////////////////////////////

    public void onEventMainThread(ConversationsChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(ConversationsUnchangedEvent event) {
        // Reports completion through the no-argument overload without starting a reload, so
        // mConversation keeps its current value.
        mCallbacks.onLoadComplete();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loader callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public AsyncTaskLoader<Conversation> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Conversation> loader = null;
        switch (id) {
            case 2:
                Log.d(mConfig.getTag(), "Initialized OneConversationTaskFragment loader");

                // Example: newInstance(42) stores id 42 and loads by id, while newInstance("abc")
                // leaves the id null and loads by that UUID.
                loader = (mConversationId != null) ?
                            mConversationManager.createOneConversationLoader(mConversationId.longValue()) :
                            mConversationManager.createOneConversationLoader(mTransactionUuid);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Conversation> loader, Conversation convo) {
        if (2 == loader.getId()) {
            Log.d(mConfig.getTag(), "OneConversationTaskFragment loader finished; data=" + convo);
            mConversation = convo;
        }

        // This check runs for any loader id, so it reports whichever conversation was stored last;
        // a null result from loader 2 clears it and calls onLoadFailure.
        if (mConversation != null) {
            mCallbacks.onLoadComplete(mConversation);
        } else {
            mCallbacks.onLoadFailure();
        }
    }

    @Override
    public void onLoaderReset(Loader<Conversation> loader) { }
}
