/*
 * Shows the conversation list inside a pull-to-refresh layout with a sync-error header on top, and
 * forwards taps, long presses and pulls to the hosting activity through Callbacks. The host
 * supplies data with setConversations. A list set before the view exists is kept in mConversations
 * and bound in onViewCreated. While resumed, the fragment is registered on the injected EventBus,
 * and a SynchronizeFailedEvent shows the header with the sync-error message. The header sits at
 * position 0, so positions passed to the callbacks include it; the checked-row helpers skip it.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.documents.SwipeRefreshListFragment;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The conversation list under a sync-error header (shown when a sync fails, hidden by the host
 * after a good one). Pulling down asks the host to sync. In the host's action mode rows are
 * checked instead of opened. ListView positions count the header row; the checked-row helpers
 * work in conversations.
 */
public class ConversationListFragment extends SwipeRefreshListFragment {

    public interface Callbacks {
        void onItemClicked(ListView listView, int position, View view, Conversation conversation);

        boolean onItemLongClicked(ListView listView, int position, View view, Conversation conversation);

        void sync();
    }

    @Inject protected EventBus mEventBus;
    protected Callbacks mCallbacks;
    protected List<Conversation> mConversations;
    protected View mHeader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectingApplication) activity.getApplication()).inject(this);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the list exists and without a parent; onViewCreated attaches it to the
        // list.
        mHeader = inflater.inflate(R.layout.header_sync_error, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added with null data and marked not selectable, so taps on the header are not reported
        // as item clicks.
        getListView().addHeaderView(mHeader, null, false);
        if (mConversations != null) {
            // Binds conversations that were set before the view existed. The adapter gets its own
            // copy of the list.
            setListAdapter(new ConversationListAdapter(getActivity(), new ArrayList<Conversation>(mConversations)));
        }
        // mSwipeRefreshLayout exists at this point because the superclass onCreateView built it
        // around the list.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue));
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only asks the host to sync. The spinner keeps turning until the host
                // calls setRefreshing(false).
                if (mCallbacks != null) {
                    mCallbacks.sync();
                }
            }
        });
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns false when detached, so the long press is not consumed. The position
                // passed on counts the header row.
                return mCallbacks != null && mCallbacks.onItemLongClicked(getListView(), position, view,
                        (Conversation) getListView().getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister call in onPause, so sync-failure events reach this fragment
        // only while it is resumed.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (mCallbacks != null) {
            mCallbacks.onItemClicked(listView, position, view, (Conversation) listView.getItemAtPosition(position));
        }
    }

    /**
     * True once any list has been set, even an empty one.
     */
    public boolean hasConversations() {
        return mConversations != null;
    }

    /**
     * Keeps the caller's list for a later onViewCreated. The first call builds an adapter over a
     * copy of the list; later calls hand the list to updateData.
     */
    public void setConversations(List<Conversation> conversations) {
        mConversations = conversations;
        if (getListAdapter() == null) {
            setListAdapter(new ConversationListAdapter(getActivity(), new ArrayList<Conversation>(conversations)));
        } else {
            ((ConversationListAdapter) getListAdapter()).updateData(conversations);
        }
    }

    /**
     * With true, taps check rows (several at once) instead of opening them.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // The ListView tracks check state itself; getCheckedConversations reads it back from the
        // list.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
    }

    public int getItemCount() {
        // ListFragment returns the adapter that was set, not the header wrapper, so the header row
        // is not counted.
        return getListAdapter() == null ? 0 : getListAdapter().getCount();
    }

    public int getCheckedItemCount() {
        // Counts checked conversations, not raw checked positions, so the header and positions
        // that are now unchecked are left out.
        return getCheckedConversations().size();
    }

    public List<Conversation> getCheckedConversations() {
        List<Conversation> checked = new ArrayList<Conversation>();
        // getCheckedItemPositions is null when the choice mode is NONE. Its entries can also hold
        // false for rows that were unchecked, hence the valueAt test.
        SparseBooleanArray positions = getListView().getCheckedItemPositions();
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                // keyAt gives ListView positions that include the header; getItemAtPosition maps
                // them through the header, and the instanceof test drops the header's null data.
                Object item = getListView().getItemAtPosition(positions.keyAt(i));
                if (positions.valueAt(i) && item instanceof Conversation) {
                    checked.add((Conversation) item);
                }
            }
        }
        return checked;
    }

    public void checkAll() {
        setAllChecked(true);
    }

    public void uncheckAll() {
        setAllChecked(false);
    }

    protected void setAllChecked(boolean checked) {
        ListView listView = getListView();
        // Starts after the header views so only conversation rows change. For example, one header
        // and 5 conversations give a count of 6, and positions 1 to 5 are set.
        for (int i = listView.getHeaderViewsCount(); i < listView.getCount(); i++) {
            listView.setItemChecked(i, checked);
        }
    }

    public void showHeader(String message) {
        // Depends on onCreateView having run, because mHeader is null before that; unlike
        // hideHeader, there is no null check here.
        TextView label = (TextView) mHeader.findViewById(R.id.label_error);
        label.setText(message);
        label.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        if (mHeader != null) {
            mHeader.findViewById(R.id.label_error).setVisibility(View.GONE);
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread, so views may be
     * touched here; delivery happens only while the fragment is registered.
     */
    public void onEventMainThread(SynchronizeFailedEvent event) {
        showHeader(getString(R.string.message_sync_error));
    }
}
