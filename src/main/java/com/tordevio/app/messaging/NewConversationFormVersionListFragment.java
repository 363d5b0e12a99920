/*
 * Lists the form versions a user can pick to start a new conversation. refresh() restarts a loader
 * built by ConversationManager, and onLoadFinished runs the rows through filterForms. That call
 * picks a chat form, notes any unsupported versions and keeps the rows to list. update() then
 * binds the non-chat versions to the list, adds a footer when unsupported versions exist and hands
 * the chat form to the host activity, which must implement Callbacks.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class NewConversationFormVersionListFragment
        extends InjectingListFragment
        implements LoaderManager.LoaderCallbacks {

    /**
     * Optional string-array argument; when present, only supported versions whose form code is in
     * the array are listed.
     */
    public static final String ARG_FORM_CODES = "ARG_FORM_CODES";
    protected static final int LOADER_ID = 1;

    /**
     * Null when no codes were passed; filterForms then keeps every supported non-chat version, and
     * the loader gets onlyDisplayInMessageList set to true.
     */
    private List<String> mFormCodes;
    protected List<FormVersion> mFormVersions;
    protected Callbacks mListener;

    // ~ Android View
    protected View mFooter;

    // ~ Services
    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    // ~ Forms
    protected FormVersion mChatForm;
    /**
     * Set by filterForms when any loaded version, listed or not, is unsupported; update() shows
     * the footer only then.
     */
    protected boolean mHasUnsupportedForms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in list of form codes we're filtering for
        if (getArguments().containsKey(ARG_FORM_CODES) && getArguments().get(ARG_FORM_CODES) != null) {
            // The codes are copied into a new list. getArguments() is used above without a null
            // check, so the fragment needs an arguments bundle even when no codes are given.
            String[] codes = getArguments().getStringArray(ARG_FORM_CODES);
            mFormCodes = new ArrayList<String>();
            mFormCodes.addAll(Arrays.asList(codes));
        }

        // A retained instance keeps mFormCodes, mFormVersions and mChatForm across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The footer is inflated without a parent and attached only by update(). Weight 1 lets the
        // list fill the space its siblings leave in a LinearLayout parent.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Footer for unsupported form versions
        mFooter = inflater.inflate(R.layout.footer_unsupported_form_versions, null);

        // Fill the parent and take up the remaining weight
        v.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the retained fragment drops the old activity; onListItemClick checks for
        // null.
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (null != mListener) {
            mListener.onFragmentInteraction((FormVersion) getListAdapter().getItem(position));
        }
    }

    public void refresh() {
        // Does nothing while detached. restartLoader drops any loader with LOADER_ID and builds a
        // new one through onCreateLoader, so each call reloads.
        if (null != getActivity()) {
            Log.d(mConfig.getTag(),
                "Starting form version database loader");
            getActivity().getSupportLoaderManager()
                .restartLoader(LOADER_ID, null, this);
        }
    }

    protected void update() {
        // The footer is removed first so repeated updates never add it twice. The adapter is
        // cleared before the footer is added because older ListView versions accept footers only
        // while no adapter is set.
        getListView().removeFooterView(mFooter);
        if(mHasUnsupportedForms) {
            setListAdapter(null);
            getListView().addFooterView(mFooter);
        }
        // Chat forms are dropped here even when they matched a form code; the chat form reaches
        // the host only through setChatForm.
        List<FormVersion> listedFormVersions = new LinkedList<FormVersion>();
        for (FormVersion v : mFormVersions) {
            if (!v.isChatForm()) {
                listedFormVersions.add(v);
            }
        }
        setListAdapter(
                new FormVersionListAdapter(getActivity(), listedFormVersions));
        mListener.setChatForm(mChatForm);
    }

    protected List<FormVersion> filterForms(List<FormVersion> forms,
            List<String> formCodes) {
        // Example: take versions A (chat, supported), B (supported) and C (unsupported) with no
        // codes. mChatForm becomes A, mHasUnsupportedForms becomes true and the result is [B].
        // With codes matching only C, the result is empty, because unsupported versions are never
        // kept.
        List<FormVersion> filtered = new ArrayList<FormVersion>();
        mHasUnsupportedForms = false;
        for (FormVersion f : forms) {
            // mChatForm is not reset here, so the first supported chat form found stays chosen
            // across later reloads.
            if (f.isChatForm() && f.isSupported() && mChatForm == null) {
                // pick the first suitable chat-form
                mChatForm = f;
            }
            if (!f.isSupported()) {
                mHasUnsupportedForms = true;
            }
            if (formCodes == null) {
                if (!f.isChatForm() && f.isSupported()) {
                    filtered.add(f);
                }
                continue;
            }
            if (f.isSupported() && formCodes.contains(f.getForm().getCode())) {
                Log.d(mConfig.getTag(), "Found matching form: " + f.getForm().getCode());
                filtered.add(f);
            }
        }
        return filtered;
    }

    @Override
    public AsyncTaskLoader<List<FormVersion>> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<List<FormVersion>> loader = null;
        switch (id) {
        case LOADER_ID:
            Log.d(mConfig.getTag(),
                "Initialized NewConversationFormVersionListFragment loader");

            // True when no codes were given or the array was empty.
            boolean onlyDisplayInMessageList = mFormCodes == null
                || mFormCodes.size() <= 0;
            loader = mConversationManager.createNewConversationFormVersionsLoader(onlyDisplayInMessageList);
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only LOADER_ID results replace mFormVersions and notify the host, even when the data is
        // null. The update below depends only on whether a list is stored.
        if (LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(),
                    "NewConversationFormVersionListFragment loader finished; data=" + data);
            @SuppressWarnings("unchecked")
            List<FormVersion> forms = (List<FormVersion>) data;

            if (forms == null) {
                mFormVersions = null;
            } else {
                mFormVersions = filterForms(forms, mFormCodes);
            }

            mListener.onLoadComplete();
        }

        if (mFormVersions != null) {
            update();
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow
     * an interaction in this fragment to be communicated to the activity.
     */
    public interface Callbacks {
        public void onFragmentInteraction(FormVersion formVersion);
        /**
         * Called after each LOADER_ID load, before the list is rebuilt.
         */
        public void onLoadComplete();
        /**
         * Receives the chosen chat form on every update(); this is null while no supported chat
         * form has been seen.
         */
        public void setChatForm(FormVersion version);
    }
}
