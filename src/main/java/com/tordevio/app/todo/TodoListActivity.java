package com.tordevio.app.todo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Window;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.TodoCompletedEvent;
import com.tordevio.sdk.messaging.forms.VideoEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TodoListActivity extends InjectingActionBarDrawerActivity
        implements TodoListFragment.OnListFragmentInteractionListener,
        LoadTodosTaskFragment.Callbacks {

    /**
     * Used for every startActivityForResult here; onActivityResult does not compare requestCode
     * with it, so every result that reaches this activity is handled the same way.
     */
    public static final int REQUEST_CODE = 888;
    public static final String ARG_TODO_TYPE = "ARG_TODO_TYPE";
    public static final String ARG_TODO_HANDLE = "ARG_TODO_HANDLE";
    /**
     * Only the presence of this extra is checked, never its value; it is removed after a cancelled
     * scan so the scan is not started again.
     */
    public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";

    /**
     * The todo most recently launched or resumed from the list.
     */
    private Todo mSelectedTodo;
    /**
     * Set in onSynchronizeStarted and cleared on success or failure; while it is true, an empty
     * loaded list is ignored and the progress spinner stays on.
     */
    protected boolean mSynchronizing = false;
    protected boolean mCompletingTodo = false;
    /**
     * Gates the three onSynchronize callbacks so they change no flags or views while the activity
     * is paused.
     */
    protected boolean mResumed = false;

    @Inject protected TodoManager mTodoManager;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;

    /**
     * Tag of the task fragment; it is added without a container, so it can only be found by this
     * tag.
     */
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("eleos", "TodoListActivity.onCreate(): " + (savedInstanceState == null));
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // When asked to restart the page list, go straight back to
        // PageListActivity so the user can continue the scanning flow
        if (getIntent().hasExtra(ARG_RESTART_PAGE_LIST)) {
            // Started with REQUEST_CODE so that a cancelled scan comes back to onActivityResult,
            // which then drops the restart extra.
            Intent intent = new Intent(this, PageListActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

        setContentView(R.layout.activity_todo_list);

        // The check avoids a second registration, which greenrobot EventBus rejects with an
        // exception.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }

        // The drawer is set up only on a fresh start; when the activity is recreated from saved
        // state, this call is skipped.
        if (savedInstanceState == null) {
            setupNavigationDrawer();
        }
    }

    @Override
    public void onResume() {
        Log.d(mConfig.getTag(), "TodoListActivity.onResume(): " +
                (mSelectedTodo == null));
        super.onResume();
        // Set before setupFragments, so sync callbacks fired by the sync it starts are not
        // ignored.
        mResumed = true;

        setupFragments();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next resume, sync callbacks leave the flags and the progress spinner
        // as they are.
        mResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in onCreate, so the bus does not keep a destroyed activity.
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(mConfig.getTag(), "onBackPressed()");
        // In the restart flow, back goes to the dashboard instead of to whatever screen lies under
        // this one.
        if (getIntent().hasExtra(ARG_RESTART_PAGE_LIST)) {
            Intent intent = new Intent(this, DashboardActivity.class);
            // With CLEAR_TOP, an existing dashboard in the task is brought forward and the
            // activities above it, this one included, are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    protected void setupFragments() {
        if (getTaskFragment() == null) {
            LoadTodosTaskFragment fragment = LoadTodosTaskFragment.newInstance(true);
            // commit only schedules the transaction, so findFragmentByTag can still return null
            // right after it.
            this.getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_TASK_FRAGMENT).commit();
        } else if (getTaskFragment().getTodos() == null) {
            // Task fragment exists, but hasn't loaded the todos yet
            getTaskFragment().sync(false);
        } else {
            // TODOs already loaded, reset our UI
            getFragment().setTodos(getTaskFragment().getTodos(), false);
            // Immediately fire off a request to synchronize in the background
            getTaskFragment().sync(false);
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        // findViewById returns null if this is called before setContentView.
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected TodoListFragment getFragment() {
        // Returns null when the layout has no fragment with this id.
        return (TodoListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_todo_list);
    }

    protected LoadTodosTaskFragment getTaskFragment() {
        // Returns null until the added task fragment's transaction has run.
        return (LoadTodosTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    @Override
    public void launchTodoItem(final Todo todo) {
        mSelectedTodo = todo;

        final Intent intent = TodoHelper.buildIntentForTodo(this, todo);
        if (intent == null) {
            Log.w(mConfig.getTag(), "No activity for TODO type: " + todo.getType());
            return;
        }
        intent.putExtra(ARG_TODO_HANDLE, todo.getHandle());

        Map<String, String> params = new HashMap<String, String>();
        params.put("TODO_ACTION_TYPE", todo.getType());
        Analytics.logEvent(Analytics.TodoEvent.TODO_LIST_ACTION);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void resumeTodoItem(final Todo todo, final Document doc) {
        mSelectedTodo = todo;

        Application app = (Application) getApplication();
        app.setCurrentDocument(doc);

        final Intent intent = new Intent(this, PageListActivity.class);
        intent.putExtra(ARG_TODO_HANDLE, todo.getHandle());

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(mConfig.getTag(), "TodoListActivity.onActivityResult(): " +
                requestCode + ", " + resultCode);

        // After a cancelled result from the restarted scan, drop the
        // restart flag
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra(ARG_RESTART_PAGE_LIST)) {
            Log.d(mConfig.getTag(), "Ditching ARG_RESTART_PAGE_LIST after exiting scan");
            // remove so that the scan isn't restarted again when the
            // activity is recreated
            getIntent().removeExtra(ARG_RESTART_PAGE_LIST);
        }

        if (resultCode != RESULT_CANCELED && data != null) {
            String todoHandle = data.getStringExtra(ARG_TODO_HANDLE);
            String typeString = data.getStringExtra(ARG_TODO_TYPE);
            Todo.Type todoType = null;
            if (typeString != null) {
                todoType = Todo.Type.fromString(typeString);
            }

            if (data.hasExtra("COMPLETION_EXTRA")) {
                // If we launched this activity as part of viewing a video,
                // respond to the result and mark the todo complete if the
                // video was viewed to a full completion.
                String result = data.getStringExtra(
                        "COMPLETION_EXTRA");
                Analytics.logEvent(Analytics.TodoEvent.TODO_COMPLETED);
                Log.d(mConfig.getTag(), "Completion result: " + result);

                // Falls back to 0 when the extra is missing, and the video event is still saved
                // with that id.
                long videoId = data.getLongExtra(
                        "VIDEO_ID", 0L);

                VideoEvent.Type videoType = null;
                // Only the exact string "COMPLETE" counts as full; a null or any other value
                // becomes PARTIAL, and equals on the literal also copes with null.
                if ("COMPLETE".equals(result)) {
                    videoType = VideoEvent.Type.COMPLETE;
                } else {
                    videoType = VideoEvent.Type.PARTIAL;
                }

                if (videoType == VideoEvent.Type.COMPLETE) {
                    completeTodo(todoHandle);
                } else {
                    Log.d(mConfig.getTag(), "Video not finished, do not complete TODO");
                }

                // Save the video event whether or not the todo was completed
                mConversationManager.saveVideoEvent(videoId, videoType);
            } else if (todoType != null && todoType == Todo.Type.SCAN_FLOW) {
                // The flag is reset right after it is set, so lists loaded after a scan keep their
                // action buttons enabled.
                completeTodo(todoHandle);
                mCompletingTodo = false;
                // go to the documents list
                Intent intent = new Intent(this, DocumentListActivity.class);
                intent.putExtra("ARG_FROM_SCAN_FLOW", true);
                startActivity(intent);
            } else {
                completeTodo(todoHandle);
            }
        }
    }

    /**
     * With a null handle nothing is sent and mCompletingTodo keeps its old value.
     */
    private void completeTodo(String handle) {
        if (handle != null) {
            // Optimistically mark the todo as complete.
            mConversationManager.markTodoAsComplete(handle);
            // remember the pending completion so that reloaded todos stay
            // disabled until it is confirmed
            mCompletingTodo = true;
        } else {
            Log.w(mConfig.getTag(), "Unable to find handle, so cannot mark TODO as complete.");
        }
    }

    //
    // TodoCompleted callback
    //

    public void onEvent(TodoCompletedEvent event) {
        // EventBus calls this onEvent method by its name once the activity is registered. It
        // clears the pending completion before asking the task fragment to sync with true.
        Log.d(mConfig.getTag(), "TodoCompleted.");
        mCompletingTodo = false;
        getTaskFragment().sync(true);
    }

    //
    // LoadTodosTaskFragment.Callbacks Interface
    //

    @Override
    public void onLoadTodosComplete(final List<Todo> todos) {
        // A list is shown only if it is non-null, the list fragment exists, and the list is
        // non-empty or no sync is running. For example, an empty list that arrives during a sync
        // is dropped and the old rows stay, while an empty list with no sync running is shown as
        // empty.
        if (todos != null && getFragment() != null &&
                (!todos.isEmpty() || !mSynchronizing)) {
            getFragment().setTodos(todos, !mCompletingTodo);
            // The manager gets the same list that was just shown.
            mTodoManager.setTodos(todos);
            // Keep the synchronization visual on when we're loading a list
            // due to a synchronize
            if (mSynchronizing) {
                setSupportProgressBarIndeterminateVisibility(true);
            }
        }
    }

    @Override
    public void onSynchronizeStarted() {
        // When paused, or without a list fragment, mSynchronizing stays unset and the
        // onLoadTodosComplete filter on empty lists does not apply.
        if (mResumed) {
            Log.d(mConfig.getTag(), "Synchronize started.");
            if (getFragment() != null) {
                mSynchronizing = true;
                getFragment().setFailed(false);
                if (getFragment().hasTodos()) {
                    setSupportProgressBarIndeterminateVisibility(true);
                }
            }
        }
    }

    @Override
    public void onSynchronizeSucceeded() {
        if (mResumed) {
            Log.d(mConfig.getTag(), "Synchronize finished.");
            // Clearing the flag lets a later empty list be shown.
            mSynchronizing = false;
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onSynchronizeFailed() {
        if (mResumed) {
            Log.d(mConfig.getTag(), "Synchronize failed.");
            mSynchronizing = false;
            setSupportProgressBarIndeterminateVisibility(false);
            // setFailed shows the error with the last sync time, either in the empty label or in
            // the list header.
            getFragment().setFailed(true);
        }
    }
}
