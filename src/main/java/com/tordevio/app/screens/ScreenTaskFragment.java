/*
 * A headless, retained fragment that loads the Screen for a code and reports to its host through
 * Callbacks. sync() asks ConversationManager to synchronize. The result arrives as a success or
 * failure event on the EventBus, but only while the fragment is resumed. Success reloads through
 * refresh(); failure calls onSyncFailure. onLoadFinished stores the Screen and uses mSyncState to
 * choose which callback to fire. While detached, mCallbacks points to a no-op object, so late
 * results are dropped.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.Screen;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class ScreenTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks<Screen> {

  public static enum SyncState {
    SUCCESS, FAILURE, NONE
  };

  public static interface Callbacks {
    public void onLoadComplete(Screen screen);
    public void onLoadFailure();
    public void onSyncFailure();
  }

  protected static final String ARG_SCREEN_CODE = "ARG_SCREEN_CODE";

  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;

  /**
   * Stays NONE until a sync event arrives, then records its outcome for onLoadFinished.
   */
  protected SyncState mSyncState;
  protected String mCode = null;
  protected Screen mScreen;
  protected Callbacks mCallbacks;

  /**
   * Callbacks start as the no-op object, so results that arrive before onAttach do nothing.
   */
  public ScreenTaskFragment() {
    mSyncState = SyncState.NONE;
    mCallbacks = sDummyCallbacks;
  }

  /**
   * The code goes into the arguments for onCreate to read back; a null code makes onCreateLoader
   * return no loader.
   */
  public static ScreenTaskFragment newInstance(String code) {
    ScreenTaskFragment f = new ScreenTaskFragment();

    Bundle args = new Bundle();
    args.putString(ARG_SCREEN_CODE, code);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRetainInstance(true);

    if (getArguments() != null && getArguments().containsKey(ARG_SCREEN_CODE)) {
      mCode = getArguments().getString(ARG_SCREEN_CODE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sync events are received only between onResume and onPause, because registration lasts for
    // that span.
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
    // Fails fast when the host does not implement Callbacks, before the cast below.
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
    mConversationManager.sync(true);
  }

  public void refresh() {
    // Does nothing while detached. A failure to restart the loader is logged and reported as a
    // load failure instead of propagating.
    if (this.getActivity() != null) {
      Log.d(mConfig.getTag(), "Starting screen database loader");

      try {
        // SCREEN_LOADER_ID must match the id checked in onCreateLoader and onLoadFinished.
        getActivity().getSupportLoaderManager().restartLoader(Application.SCREEN_LOADER_ID, null, this);
      } catch (Exception ex) {
        Log.w(mConfig.getTag(), "Error restarting loader: " + ex.getMessage(), ex);
        mCallbacks.onLoadFailure();
      }
    }
  }

  public Screen getScreen() {
    return mScreen;
  }

  /**
   * EventBus calls onEventMainThread methods on the main thread, so the loader restart and the
   * callbacks run there.
   */
  public void onEventMainThread(SynchronizeSucceededEvent event) {
    mSyncState = SyncState.SUCCESS;
    refresh();
  }

  public void onEventMainThread(SynchronizeFailedEvent event) {
    mSyncState = SyncState.FAILURE;
    mCallbacks.onSyncFailure();
  }

  @Override
  public AsyncTaskLoader<Screen> onCreateLoader(int id, Bundle args) {
    // Returns null when the id is not SCREEN_LOADER_ID or no screen code was given.
    AsyncTaskLoader<Screen> loader = null;

    switch (id) {
    case Application.SCREEN_LOADER_ID:
      Log.d(mConfig.getTag(), "Initialized ScreenTaskFragment loader");
      if (mCode != null) {
        loader = mConversationManager.createScreenLoader(mCode);
      }

      break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(Loader<Screen> loader) {
  }

  @Override
  public void onLoadFinished(Loader<Screen> loader, Screen data) {
    if (Application.SCREEN_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "ScreenTaskFragment loader finished; data=" + data);

      mScreen = data;
      // After a successful sync, a null Screen is a load failure. After a failed sync, nothing is
      // reported, because onSyncFailure already was. In every other case the Screen goes to
      // onLoadComplete, even when it is null. For example, the first load runs while the state is
      // still NONE; an empty result calls onLoadComplete(null), which the activity ignores until a
      // later successful sync reloads.
      if (mSyncState == SyncState.SUCCESS && mScreen == null) {
        mCallbacks.onLoadFailure();
      } else if (mSyncState != SyncState.FAILURE) {
        mCallbacks.onLoadComplete(mScreen);
      }
    }
  }

  /**
   * Shared no-op Callbacks used before attach and after detach so that callers never need a null
   * check.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onLoadComplete(Screen screen) {}
    @Override
    public void onLoadFailure() {}
    @Override
    public void onSyncFailure() {}
  };
}
