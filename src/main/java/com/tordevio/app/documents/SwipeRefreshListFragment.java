package com.tordevio.app.documents;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListFragment whose list can be pulled down to refresh. The list fragment's own view (list,
 * empty text and progress) is wrapped in a CustomSwipeRefreshLayout, which only starts a refresh
 * when the list is scrolled to its top.
 */
public class SwipeRefreshListFragment extends ListFragment {
    protected CustomSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout = new ListSwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mSwipeRefreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * The layout's child is the list fragment's container, not the list, so whether a pull may
     * start is asked of the list itself.
     */
    private class ListSwipeRefreshLayout extends CustomSwipeRefreshLayout {
        ListSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            View listView = getListView();
            return listView.getVisibility() == View.VISIBLE && ViewCompat.canScrollVertically(listView, -1);
        }
    }
}
