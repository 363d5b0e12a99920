package com.tordevio.app.todo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.Todo;

import java.util.List;

public class TodoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must not be null, because getItemCount calls isEmpty on it.
     */
    protected List<Todo> mTodos;
    protected final TodoListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Passed to every row; false disables all action buttons.
     */
    protected boolean mIsLoaded;

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    /**
     * Set only when a header is bound, so it stays null until the header has been shown once.
     */
    protected TodoRecyclerViewAdapter.HeaderViewHolder mHeader;
    /**
     * Null hides the header text; setFailed in the fragment puts an error message here.
     */
    protected String mHeaderMessage = null;

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            mTextView = (TextView)headerView.findViewById(R.id.label_error);
        }

        public void setMessage(String message) {
            if (message == null) {
                // GONE hides the text and also removes the space it would take.
                mTextView.setVisibility(View.GONE);
            } else {
                mTextView.setText(message);
                mTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public TodoRecyclerViewAdapter(List<Todo> todos, TodoListFragment.OnListFragmentInteractionListener listener, boolean isLoaded) {
        mTodos = todos;
        mListener = listener;
        mIsLoaded = isLoaded;
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_todo, parent, false);
                holder = new TodoViewHolder(view);
                break;
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_sync_error, parent, false);
                holder = new TodoRecyclerViewAdapter.HeaderViewHolder(headerView);
                break;
            default:
                // Only the two types returned by getItemViewType are expected; any other value
                // throws.
                throw new RuntimeException("No " + TodoRecyclerViewAdapter.class.getSimpleName()
                + " ViewHolder types match viewType=" + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ITEM:
                TodoViewHelper.bindTodo(getItem(position), (TodoViewHolder) holder, mIsLoaded, mListener);
                break;
            case TYPE_HEADER:
                mHeader = (TodoRecyclerViewAdapter.HeaderViewHolder)holder;
                mHeader.setMessage(mHeaderMessage);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mTodos.isEmpty() ? 0 : mTodos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? RecyclerView.NO_ID : getItem(position).getId();
    }

    /**
     * Kept for the header's next bind; a header already bound is rebound at once.
     */
    public void setHeaderMessage(String message) {
        mHeaderMessage = message;
        if (mHeader != null) {
            // Before any header has been bound, the message just waits for the first bind and
            // nothing is redrawn.
            notifyDataSetChanged();
        }
    }

    protected Todo getItem(int position) {
        // Row positions start at 1 for items; for example, position 3 maps to list index 2.
        return mTodos.get(position - 1);
    }

    public void setTodos(final List<Todo> todos, final boolean isLoaded) {
        mTodos = todos;
        // The new flag applies to every row, because the full redraw rebinds them all.
        mIsLoaded = isLoaded;
        // Rebuild the whole list, because we have no way of knowing where
        // a todo might be in relation to its previous position or if it's
        // in the data set at all.
        notifyDataSetChanged();
    }
}
