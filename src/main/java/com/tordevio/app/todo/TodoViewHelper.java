package com.tordevio.app.todo;

import android.view.View;

import com.tordevio.app.DatePresenter;
import com.tordevio.sdk.loads.dao.Todo;

import java.util.HashMap;
import java.util.Map;

public class TodoViewHelper {
    protected static final String RESUME = "Resume";
    /**
     * Button labels for the three known types; any other type gets an empty label.
     */
    protected static final Map<Todo.Type, String> ACTION_LABEL = new HashMap<Todo.Type, String>();

    static {
        ACTION_LABEL.put(Todo.Type.SCAN_FLOW, "Scan");
        ACTION_LABEL.put(Todo.Type.WATCH_VIDEO, "Watch");
        ACTION_LABEL.put(Todo.Type.TRANSACTION_EDITOR, "Send");
    }

    public static void bindTodo(final Todo todo, TodoViewHolder holder,
                                boolean isLoaded, final TodoListFragment.OnListFragmentInteractionListener listener) {
        holder.mName.setText(todo.getName());
        holder.mDescription.setText(todo.getDescription());

        holder.mDueDate.setText(DatePresenter.formatRelativeDueDate(todo.getDueDate()));
        // A completed-at time, of any value, takes priority over the supported check.
        if (todo.getCompletedAt() != null) {
            holder.mPending.setVisibility(View.VISIBLE);
            holder.mAction.setVisibility(View.GONE);
            holder.mUnsupported.setVisibility(View.GONE);
        } else if (!todo.isSupported()) {
            holder.mPending.setVisibility(View.GONE);
            holder.mAction.setVisibility(View.GONE);
            holder.mUnsupported.setVisibility(View.VISIBLE);

            // This Android device doesn't support some of the requirements
            // for accomplishing this Todo
        } else {
            holder.mPending.setVisibility(View.GONE);
            holder.mAction.setVisibility(View.VISIBLE);
            holder.mUnsupported.setVisibility(View.GONE);

            Todo.Type type = todo.getTodoType();
            if (ACTION_LABEL.containsKey(type)) {
                holder.mAction.setText(ACTION_LABEL.get(type));
            } else {
                holder.mAction.setText("");
            }
            holder.mAction.setEnabled(isLoaded);
            holder.mAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener can be null if the adapter was built while the fragment was
                    // detached; a tap then does nothing.
                    if (null != listener) {
                        listener.launchTodoItem(todo);
                    }
                }
            });
        }
    }
}
