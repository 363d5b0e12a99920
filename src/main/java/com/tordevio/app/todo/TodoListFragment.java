package com.tordevio.app.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.EnhancedRecyclerView;
import com.tordevio.app.R;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link com.tordevio.app.todo.TodoListFragment.OnListFragmentInteractionListener}
 * interface.
 */
public class TodoListFragment extends InjectingFragment {

    @Inject protected TodoManager mTodoManager;
    @Inject protected DocumentManager mDocumentManager;
    @Inject protected IConfig mConfig;

    protected List<Todo> mTodos;
    protected Todo mLastFirstVisibleTodo;
    /**
     * Holds the last isLoaded flag given to setTodos so that a rebuilt view restores the same
     * enabled state.
     */
    private boolean mTodosLoaded;

    /**
     * Set in onAttach and nulled in onDetach; each adapter keeps the value it had when it was
     * created.
     */
    protected OnListFragmentInteractionListener mListener;

    protected EnhancedRecyclerView mRecyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TodoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Don't destroy when switching configuration
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_list, container, false);

        // Set up the list
        mRecyclerView = (EnhancedRecyclerView) view.findViewById(R.id.todo_list);
        Context context = view.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));
        // The empty view's label is the one that setFailed rewrites.
        mRecyclerView.setEmptyView(view.findViewById(R.id.layout_empty_todos));
        mRecyclerView.setProgressView(view.findViewById(R.id.layout_todo_progress));

        // A retained instance keeps its list across configuration changes; rebind it
        if (mTodos != null) {
            // A new view starts without an adapter, so this builds a fresh one that holds the
            // listener of the activity now attached.
            setTodos(mTodos, mTodosLoaded);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) activity;
        } else {
            // A host that does not implement the listener fails at once on attach, not later on a
            // tap.
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A null list removes the adapter. The first non-null list creates the adapter with the
     * current listener, and later lists reuse that adapter, which keeps its original listener.
     */
    public void setTodos(final List<Todo> todos, final boolean isLoaded) {
        mTodos = todos;
        mTodosLoaded = isLoaded;
        if (todos != null) {
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(new TodoRecyclerViewAdapter(todos, mListener, isLoaded));
            } else {
                TodoRecyclerViewAdapter adapter =
                        (TodoRecyclerViewAdapter)mRecyclerView.getAdapter();
                adapter.setTodos(todos, isLoaded);
            }
        } else {
            mRecyclerView.setAdapter(null);
        }
    }

    public boolean hasTodos() {
        return mTodos != null;
    }

    public void setFailed(boolean errorOccurred) {
        TextView label =
                (TextView)mRecyclerView.getEmptyView().findViewById(R.id.label_empty_todos);
        if (errorOccurred) {
            // The error text is formatted with the manager's last sync time.
            String errorMessage = getResources().getString(
                    R.string.message_todo_sync_error, mTodoManager.getLastSynced());
            // With no rows to carry a header, for example no adapter or an empty list, the error
            // goes into the empty label, and an empty list is installed so the adapter reports
            // zero rows.
            if (mTodos == null || mTodos.isEmpty() || mRecyclerView.getAdapter() == null) {
                label.setText(errorMessage);
                setTodos(new ArrayList<Todo>(), false);
            } else {
                ((TodoRecyclerViewAdapter)mRecyclerView.getAdapter()).setHeaderMessage(errorMessage);
            }
        } else {
            // A false value puts back only the normal empty label; a header message already set in
            // the adapter is left as it is.
            label.setText(getResources().getString(R.string.message_empty_todos));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void launchTodoItem(Todo item);
        void resumeTodoItem(Todo item, Document doc);
    }
}
