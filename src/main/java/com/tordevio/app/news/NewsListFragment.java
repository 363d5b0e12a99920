package com.tordevio.app.news;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

/**
 * The list of one news feed. Its rows (NewsListAdapter) open their own details, so the list
 * itself only shows them, without dividers.
 */
public class NewsListFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
    }
}
