/*
 * Builds one drawer page from its arguments. newInstance stores the items as a parcelable list
 * together with the page index and the in-motion state's ordinal, and onCreate reads them back.
 * onCreate disables every item when the state is not UNLOCKED, then sets up the adapter. The
 * fragment stays on the EventBus from onCreate to onDestroy so unread-count loads reach its
 * adapter, and clicks go to the host while it is attached.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * One page of the navigation drawer. While the vehicle is in motion (any state but UNLOCKED) its
 * entries are disabled. Clicks go to the host activity, which must implement Callbacks.
 */
public class DrawerListFragment extends InjectingListFragment {
    protected static final String ARG_ITEMS = "ARG_ITEMS";
    protected static final String ARG_INDEX = "ARG_INDEX";
    protected static final String ARG_IN_MOTION_STATE = "ARG_IN_MOTION_STATE";

    public interface Callbacks {
        void onItemClicked(ListView listView, int position, View view, DrawerItem item);
    }

    @Inject protected EventBus mEventBus;
    protected Callbacks mCallbacks;
    protected List<DrawerItem> mItems;

    public static DrawerListFragment newInstance(List<DrawerItem> items, int index, InMotionState state) {
        DrawerListFragment fragment = new DrawerListFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle stores parcelable lists only as that type.
        args.putParcelableArrayList(ARG_ITEMS, new ArrayList<DrawerItem>(items));
        args.putInt(ARG_INDEX, index);
        args.putInt(ARG_IN_MOTION_STATE, state.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = getArguments().getParcelableArrayList(ARG_ITEMS);
        // Any state whose ordinal differs from UNLOCKED's counts as in motion, so every entry on
        // the page is disabled and then dimmed by the adapter.
        boolean inMotion = getArguments().getInt(ARG_IN_MOTION_STATE) != InMotionState.UNLOCKED.ordinal();
        for (DrawerItem item : mItems) {
            item.setDisabled(inMotion);
        }
        setListAdapter(new DrawerItemAdapter(getActivity(), mItems));
        // Registered for the fragment's whole life, matching the unregister in onDestroy.
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A click that arrives after onDetach finds no host and is dropped.
        if (mCallbacks != null) {
            mCallbacks.onItemClicked(listView, position, view, mItems.get(position));
        }
    }

    /**
     * Handled on the main thread because it ends in notifyDataSetChanged on the list.
     */
    public void onEventMainThread(UnreadCountLoadedEvent event) {
        ((DrawerItemAdapter) getListAdapter()).setUnreadCount(event.getCount());
    }
}
