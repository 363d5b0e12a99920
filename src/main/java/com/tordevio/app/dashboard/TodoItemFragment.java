package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.todo.LoadTodosTaskFragment;
import com.tordevio.app.todo.TodoHelper;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.todo.TodoListFragment;
import com.tordevio.app.todo.TodoViewHelper;
import com.tordevio.app.todo.TodoViewHolder;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.messaging.event.TodoCompletedEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.DashboardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

public class TodoItemFragment extends DashboardFragment implements TodoListFragment.OnListFragmentInteractionListener {
  /**
   * The tag used both to add the task fragment and to find it later, so the two must stay
   * identical.
   */
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  private static final String LOG_TAG = TodoItemFragment.class.getCanonicalName();

  @Inject protected DocumentManager mDocumentManager;
  private ProgressBar mProgress;
  private TextView mTodoMessage;
  private LinearLayout mTodoLayout;
  private View mTodoMessageContainer;
  private View mFooter;
  private LayoutInflater mInflater;
  private FlowLayout mSummariesLayout;

  protected List<Todo> mTodos;
  protected boolean mCompletingTodo = false;
  protected boolean mResumed = false;
  /**
   * Read only in onLoadComplete, where it causes a null result to be dropped.
   */
  private boolean mSyncInProgress;
  private Todo mCurrentTodo;

  public static TodoItemFragment newInstance(DashboardItem item) {
    TodoItemFragment fragment = new TodoItemFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    fragment.setArguments(args);
    return fragment;
  }

  public TodoItemFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mInflater = inflater;

    ViewGroup rootView = (ViewGroup) mInflater.inflate(R.layout.dashboard_card_todos, container, false);
    setRootView(rootView);
    updateHeader(rootView);

    mProgress = (ProgressBar) rootView.findViewById(R.id.dashboard_load_progress);
    mTodoLayout = (LinearLayout) rootView.findViewById(R.id.layout_todo);
    mSummariesLayout = (FlowLayout) rootView.findViewById(R.id.dashboard_todo_summaries);
    mTodoMessage = (TextView) rootView.findViewById(R.id.dashboard_todo_message);
    mTodoMessageContainer = rootView.findViewById(R.id.layout_todo_message);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);

    mFooter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewTodoList(v);
      }
    });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning to the dashboard always triggers a load or a sync.
    setupTaskFragment();
  }

  public void refresh() {
    getTaskFragment().refreshTodos(true);
    getTaskFragment().refreshTodoCompletions();
  }

  public void failed() {
    getTaskFragment().refreshTodos(false);
    getTaskFragment().refreshTodoCompletions();
  }

  protected void setupTaskFragment() {
    // On the first resume no child exists, so one is created. commit is asynchronous, so
    // getTaskFragment can still return null until the transaction executes.
    if (getTaskFragment() == null) {
      LoadTodosTaskFragment fragment = LoadTodosTaskFragment.newInstance(true);
      getChildFragmentManager().beginTransaction().add(fragment, TAG_TASK_FRAGMENT).commit();
    } else if (getTaskFragment().getTodos() == null) {
      getTaskFragment().sync(false);
    } else {
      getTaskFragment().sync(false);
    }
  }

  protected LoadTodosTaskFragment getTaskFragment() {
    // Returns null until the add transaction from setupTaskFragment has executed.
    return (LoadTodosTaskFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  public void onLoadComplete(List<Todo> todos) {
    // Ignore a failed load while a sync is still in progress.
    if (todos == null && mSyncInProgress) return;

    mProgress.setVisibility(View.GONE);
    mTodos = new ArrayList<>();
    if (todos != null) {
      for (Todo t : todos) {
        if (t.getCompletedAt() == null) {
          mTodos.add(t);
        }
      }
    }

    if (todos == null) {
      mTodoLayout.setVisibility(View.GONE);
      mTodoMessage.setText(getString(R.string.dashboard_todos_error));
      mTodoMessageContainer.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.GONE);
    } else if (mTodos != null && mTodos.size() > 0) {
      populateTodos();
      updateCount(mTodos.size());

      mTodoLayout.setVisibility(View.VISIBLE);
      mTodoMessageContainer.setVisibility(View.GONE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mTodoLayout.setVisibility(View.GONE);
      mTodoMessage.setText(getString(R.string.dashboard_todos_empty));
      mTodoMessageContainer.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.GONE);
    }

    updateSummaries(todos);
  }

  private void updateSummaries(List<Todo> todos) {
    // Shown only when the item has at least one summary and the loaded list is non-empty;
    // otherwise the whole layout is hidden.
    if (mDashboardItem.getStatusSummaries() != null &&
        mDashboardItem.getStatusSummaries().size() > 0 &&
        todos != null &&
        todos.size() > 0) {
      mSummariesLayout.setVisibility(View.VISIBLE);
      mSummariesLayout.removeAllViews();

      Map<String, String> summaries = mDashboardItem.getStatusSummaries();
      // Adds one view per label, in the map's key iteration order; each label maps to a status
      // value.
      for (String label : summaries.keySet()) {
        LinearLayout root = (LinearLayout) mInflater.inflate(R.layout.dashboard_summary, mSummariesLayout, false);

        TextView count = (TextView) root.findViewById(R.id.dashboard_summary_count);
        count.setText(String.valueOf(countByStatus(todos, summaries.get(label))));
        TextView labelView = (TextView) root.findViewById(R.id.dashboard_summary_label);
        labelView.setText(label);

        mSummariesLayout.addView(root);
      }
    } else {
      mSummariesLayout.setVisibility(View.GONE);
    }
  }

  private void populateTodos() {
    // Clears the earlier rows so a reload never duplicates them.
    mTodoLayout.removeAllViews();

    if (mTodos != null && mTodos.size() > 0) {
      Todo firstTodo = mTodos.get(0);
      RelativeLayout firstRow = (RelativeLayout) mInflater.inflate(R.layout.list_item_todo, mTodoLayout, false);
      TodoViewHolder firstHolder = new TodoViewHolder(firstRow);
      mTodoLayout.addView(firstRow);
      TodoViewHelper.bindTodo(firstTodo, firstHolder, !mCompletingTodo, this);
    }

    if (mTodos != null && mTodos.size() > 1) {
      // The divider takes its look from the divider style through a themed context and is added
      // only when a second row follows.
      View divider = new View(new ContextThemeWrapper(getActivity(), R.style.AppTheme_Widget_Divider), null, 0);
      mTodoLayout.addView(divider);

      Todo secondTodo = mTodos.get(1);
      RelativeLayout secondRow = (RelativeLayout) mInflater.inflate(R.layout.list_item_todo, mTodoLayout, false);
      TodoViewHolder secondHolder = new TodoViewHolder(secondRow);
      mTodoLayout.addView(secondRow);
      TodoViewHelper.bindTodo(secondTodo, secondHolder, !mCompletingTodo, this);
    }
  }

  protected void updateCount(int count) {
    TextView v = (TextView) mFooter.findViewById(R.id.label_view_all);
    // onLoadComplete calls this only with a positive count, so the plain label is used only by
    // other callers.
    if (count > 0) {
      v.setText(getString(R.string.dashboard_view_all_todos_count, count));
    } else {
      v.setText(getString(R.string.dashboard_view_all_todos));
    }
  }

  private int countByStatus(List<Todo> todos, String status) {
    // Status counts are not computed; always zero.
    return 0;
  }

  public void viewTodoList(View v) {
    Intent intent = new Intent(getActivity(), TodoListActivity.class);
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TODO_LIST);
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void setCompleting(boolean completing) {
    mCompletingTodo = completing;
  }

  public void onEvent(TodoCompletedEvent event) {
    Log.d(mConfig.getTag(), "TodoCompleted.");

    // Clears the completing flag before the sync(true), so the rebuilt rows get the non-completing
    // binding.
    mCompletingTodo = false;
    getTaskFragment().sync(true);
  }

  @Override
  public void launchTodoItem(Todo todo) {
    // Both launch paths use TodoListActivity.REQUEST_CODE.
    mCurrentTodo = todo;
    Intent intent = TodoHelper.buildIntentForTodo(getActivity(), todo);
    if (intent == null) {
      Log.w(mConfig.getTag(), "No activity for TODO type: " + todo.getType());
      return;
    }
    intent.putExtra("ARG_TODO_HANDLE", todo.getHandle());

    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TODO_ACTION);
    startActivityForResult(intent, TodoListActivity.REQUEST_CODE);
  }

  @Override
  public void resumeTodoItem(Todo todo, Document doc) {
    mCurrentTodo = todo;
    ((Application) getActivity().getApplication()).setCurrentDocument(doc);
    Intent intent = new Intent(getActivity(), PageListActivity.class);
    intent.putExtra("ARG_TODO_HANDLE", todo.getHandle());
    startActivityForResult(intent, TodoListActivity.REQUEST_CODE);
  }
}
