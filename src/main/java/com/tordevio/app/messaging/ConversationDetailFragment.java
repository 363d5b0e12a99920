/*
 * Shows one conversation's transactions in a list under a sync-error header, and reports taps on
 * transactions to the hosting activity through Callbacks. onAttach requires the host to implement
 * Callbacks. The host sets the conversation and then calls refresh, and onViewCreated also
 * refreshes if a conversation was set before the view existed. The header is inflated in
 * onCreateView and attached in onViewCreated, so showHeader depends on onCreateView having run,
 * while hideHeader does nothing until then.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.util.inject.InjectingListFragment;

/**
 * The messages of one conversation, oldest first and scrolled to the newest, under a sync-error
 * header. The host sets the conversation once it is loaded, then calls refresh.
 */
public class ConversationDetailFragment extends InjectingListFragment {

    public interface Callbacks {
        void onItemSelected(Tx transaction);
    }

    protected Callbacks mCallbacks;
    protected Conversation mConversation;
    protected View mHeader;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the list exists and without a parent; onViewCreated attaches it to the
        // list.
        mHeader = inflater.inflate(R.layout.header_sync_error, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added with null data and marked not selectable, so taps on it are not reported as item
        // clicks.
        getListView().addHeaderView(mHeader, null, false);
        getListView().setDivider(null);
        if (mConversation != null) {
            refresh();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        // mCallbacks is null after onDetach. The instanceof test also skips rows whose data is not
        // a Tx, such as the header's null data.
        if (mCallbacks != null && item instanceof Tx) {
            mCallbacks.onItemSelected((Tx) item);
        }
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    /**
     * Rebuilds the list from the conversation's transactions and shows the newest.
     */
    public void refresh() {
        // Returns without doing anything when there is nothing to show or no view yet;
        // onViewCreated calls refresh again once the view exists.
        if (mConversation == null || getView() == null) {
            return;
        }
        setListAdapter(new ConversationDetailAdapter(getActivity(), mConversation.getTransactions()));
        // The count includes the header row, so the last position is the last transaction. With no
        // transactions the count is 1 and position 0, the header, is selected.
        getListView().setSelection(getListView().getCount() - 1);
    }

    public void showHeader(String message) {
        // Depends on onCreateView having run; mHeader is null before that.
        TextView label = (TextView) mHeader.findViewById(R.id.label_error);
        label.setText(message);
        label.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        if (mHeader != null) {
            mHeader.findViewById(R.id.label_error).setVisibility(View.GONE);
        }
    }
}
