package com.tordevio.app.todo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.app.Application;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.loads.event.TodoListChangedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.TodoCompletion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.common.base.Function;
import com.google.common.collect.Maps;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This Fragment manages a headless todos loading task. It restarts loaders for
 * the Todos and the TodoCompletions and reports the results to the owning Activity.
 * At 'sync' time both Todos and TodoCompletions are synced. The completions are
 * matched with the Todos loaded and used to set their completion status.
 */
public class LoadTodosTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks {

  public static final String ARG_INCLUDE_COMPLETED = "ARG_INCLUDE_COMPLETED";

  @Inject protected EventBus mEventBus;

  @Inject protected IConfig mConfig;

  @Inject protected TodoManager mTodoManager;

  @Inject protected ConversationManager mConversationManager;

  protected List<Todo> mTodos;
  protected List<TodoCompletion> mCompletions;

  protected boolean mAreTodosSyncing = false;
  protected boolean mAreTodoCompletionsSyncing = false;

  protected boolean mIncludeCompleted;
  private boolean mRequireCompletions = true;

  // A callback interface that all activities containing this fragment
  // must implement.
  public interface Callbacks {
    /** Callback for when this Fragment changes its sync state */
    public void onSynchronizeStarted();

    /** Callback for when this Fragment's sync is successful */
    public void onSynchronizeSucceeded();

    /** Callback for when this Fragment's sync fails */
    public void onSynchronizeFailed();

    /** Callback for when a load is finished */
    public void onLoadTodosComplete(List<Todo> todos);
  }

  /**
   * A dummy implementation of the {@link Callbacks} interface that does nothing.
   * Used only when this fragment is not attached to an activity.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onSynchronizeStarted() {
    }
    
    @Override
    public void onSynchronizeSucceeded() {
    }
    
    @Override
    public void onSynchronizeFailed() {
    }

    @Override
    public void onLoadTodosComplete(List<Todo> todos) {
    }
  };

  protected Callbacks mCallbacks = sDummyCallbacks;

  /**
   * Returns a new instance of a loader fragment that fetches either all, or only the 
   * non-completed todos depending on includeCompleted.
   * 
   * @param includeCompleted true to fetch completd todos as well as incomplete todos
   * @return a new todo loader fragment
   */
  public static LoadTodosTaskFragment newInstance(boolean includeCompleted) {
    LoadTodosTaskFragment f = new LoadTodosTaskFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_INCLUDE_COMPLETED, includeCompleted);
    f.setArguments(args);
    return f;
  }

  /**
   * Kick off the various todo related managers to refresh, then use a loader
   * to pull the newly refreshed data.  Using a loader instead of callbacks
   * because it assumes you are interested in the updated data as its available
   * but activity-local callbacks only work if your activity is alive during
   * the refresh/update cycle.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mIncludeCompleted = getArguments().getBoolean(ARG_INCLUDE_COMPLETED, true);

    // Only on first creation; a recreated fragment starts no sync or load here. sync runs first
    // because it sets both lists to null and raises both flags, and the refreshes that follow then
    // fill the lists.
    if (null == savedInstanceState) {  // first time starting fragment. Sync all the things!
      Log.d(mConfig.getTag(), "Starting load manager sync");

      // Sync the stores with the server.  This will cause the EventBus to
      // publish the TodoListChanged or SynchronizeSucceeded events to here
      sync(false);

      // Refresh to populate with local data asap
      refreshTodos(true);

      // now on to async stuff.
      refreshTodoCompletions();
    }
  }

  /**
   * Bus events reach this fragment only between onResume and onPause; anything posted while it is
   * paused is not delivered here.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Set up the event bus to get notices from the managers
    // so we can update mTodos and mCompletions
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

    // Attaching to an activity that lacks Callbacks fails immediately rather than at the first
    // callback.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Switching to the no-op callbacks keeps loader results and bus events that arrive after
    // detach from reaching the old activity.
    mCallbacks = sDummyCallbacks;
  }

  /**
   * Kick off instructions the server to do a full uplink downlink sync of all
   * todo related information.  This will end up invoking the refreshTodos() and
   * refreshTodoCompletions() internal calls when complete.
   */
  public void sync(boolean hasChanges) {
    // Both flags start set, and onSynchronizeSucceeded fires only from whichever success event
    // clears the second one.
    mAreTodosSyncing = true;
    mAreTodoCompletionsSyncing = true;
    // Clearing both lists makes onLoadFinished hold its report until fresh data arrives, because
    // the refreshes that follow a sync require completions.
    mTodos = null;
    mCompletions = null;
    mTodoManager.synchronize();
    mConversationManager.sync(hasChanges);
    mCallbacks.onSynchronizeStarted();
  }

  /**
   * Restart the loader with empty arguments.  This probably looks like
   * the loader is starting only once but in reality LoaderManager makes the newly
   * requested query asynchronous behind the scenes.
   */
  public void refreshTodos(boolean requireCompletions) {
    // Without an activity there is no LoaderManager, so the call is dropped and
    // mRequireCompletions keeps its earlier value.
    if (getActivity() == null)
      return;

    Log.d(mConfig.getTag(), "Starting todo database loader");
    mRequireCompletions = requireCompletions;
    Bundle args = new Bundle();
    getActivity().getSupportLoaderManager().restartLoader(Application.TODO_LOADER_ID, args, this);
  }
  
  public void refreshTodoCompletions() {
    if (getActivity() == null)
      return;

    Log.d(mConfig.getTag(), "Starting todo completion database loader");
    Bundle args = new Bundle();
    // TODO_COMPLETIONS_LOADER_ID is matched in onCreateLoader and onLoadFinished.
    getActivity().getSupportLoaderManager().restartLoader(Application.TODO_COMPLETIONS_LOADER_ID, args,
                                                          this);
  }

  public List<Todo> getTodos() {
    return mTodos;
  }

  /**
   * Reload the Todos, then report success once both syncs are done
   */
  public void onEventMainThread(TodoListChangedEvent event) {
    refreshTodos(true);
    mAreTodosSyncing = false;
    if (!mAreTodoCompletionsSyncing) {
      mCallbacks.onSynchronizeSucceeded();
    }
  }

  public void onEventMainThread(SynchronizeSucceededEvent event) {
    // This messaging-side success stands for the completions sync and clears the second flag.
    refreshTodoCompletions();
    mAreTodoCompletionsSyncing = false;
    if (!mAreTodosSyncing) {
      mCallbacks.onSynchronizeSucceeded();
    }
  }

  /**
   * Failures from either the messaging or the loads package are forwarded; neither one clears the
   * syncing flags.
   */
  public void onEventMainThread(SynchronizeFailedEvent event) {
    // Reload the local completions so todo refreshes that require them can still report.
    refreshTodoCompletions();
    mCallbacks.onSynchronizeFailed();
  }

  public void onEventMainThread(com.tordevio.sdk.loads.event.SynchronizeFailedEvent event) {
    mCallbacks.onSynchronizeFailed();
  }

  /**
   * The completion status for all the Todos is stored in separate table. Here
   * we join the completion information into their matching Todo. This method 
   * can be used anytime there is a new or updated completion list and/or 
   * something that sets Todos.
   */
  protected void joinCompletions(List<Todo> todos, List<TodoCompletion> completions) {

    if (completions != null) {
      // uniqueIndex throws IllegalArgumentException on duplicate client handles and
      // NullPointerException on a null handle, so the list must hold at most one completion per
      // handle.
      Map<String, TodoCompletion> indexed = Maps.uniqueIndex(completions, new Function<TodoCompletion, String>() {
        @Override
        public String apply(TodoCompletion input) {
          return input.getClientHandle();
        }
      });

      for (Todo todo : todos) {
        if (indexed.containsKey(todo.getHandle())) {
          TodoCompletion completion = indexed.get(todo.getHandle());
          todo.setCompletedAt(completion.getCompletedAt());
        } else {
          todo.setCompletedAt(null);
        }
      }
    }
  }

  //----------------------------------------------------------------------------------------------------
  //---------------------------------- Loader lifecycle ------------------------------------------------
  //----------------------------------------------------------------------------------------------------
  @Override
  public Loader onCreateLoader(int id, Bundle args) {

    Loader loader = null;

    switch (id) {
    case Application.TODO_LOADER_ID:
      Log.d(mConfig.getTag(), "Initializing Todo loader");
      loader = mTodoManager.createLoader(getActivity(), mIncludeCompleted);
      break;
    case Application.TODO_COMPLETIONS_LOADER_ID:
      Log.d(mConfig.getTag(), "Initializing TodoCompletionsLoader");
      loader = mConversationManager.createTodoCompletionsLoader();
      break;
    // An unknown id yields a null loader.
    default:
      break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(Loader loader) { }
  
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    
    if (Application.TODO_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "LoadTodosTaskFragment loader finished loading todos; data=" + data);
      // The cast is unchecked; the loader id alone decides which list type the data is.
      mTodos = (List<Todo>) data;
    }
    else if (Application.TODO_COMPLETIONS_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "LoadTodosTaskFragment loader finished loading completions; data=" + data);
      mCompletions = (List<TodoCompletion>) data;
    }
    
    if (null != mTodos) {
      if (!mRequireCompletions || null != mCompletions) {
        joinCompletions(mTodos, mCompletions);
        mCallbacks.onLoadTodosComplete(mTodos);
      }
    }
  }

}
