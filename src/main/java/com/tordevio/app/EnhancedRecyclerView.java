/*
 * Switches visibility among the list, an optional progress view and an optional empty view. Each
 * adapter change, adapter swap or newly set helper view runs updateViews, which works out the one
 * visible view from whether there is an adapter and how many items it has. The observer moves from
 * the old adapter to the new one, so only the current adapter drives the views.
 */
package com.tordevio.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows a progress view while it has no adapter, an empty view while its
 * adapter has no items, and itself otherwise.
 */
public class EnhancedRecyclerView extends RecyclerView {
    protected View mEmptyView;
    protected View mProgressView;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateViews();
        }
    };

    public EnhancedRecyclerView(Context context) {
        super(context);
    }

    public EnhancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unhooked first; otherwise its later changes would still toggle these
        // views.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        updateViews();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateViews();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
        updateViews();
    }

    protected void updateViews() {
        Adapter adapter = getAdapter();
        boolean loading = adapter == null;
        // Example: an adapter with 0 items gives loading=false and empty=true, so the empty view
        // shows and the list goes GONE; with 3 items both helper views go GONE and the list is
        // VISIBLE.
        boolean empty = !loading && adapter.getItemCount() == 0;
        if (mProgressView != null) {
            mProgressView.setVisibility(loading ? VISIBLE : GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
        setVisibility(loading || empty ? GONE : VISIBLE);
    }
}
