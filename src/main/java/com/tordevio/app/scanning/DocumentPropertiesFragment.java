/*
 * Shows a single-choice list of fixed document types, and optionally the load number, and reports
 * to the hosting activity through OnFragmentInteractionListener. Arguments supply either a load
 * id, which is looked up through the injected LoadManager, or a bare load number. The resulting
 * number is sent to the listener from onAttach and again from onCreate. Each tap on the list sends
 * the currently checked types.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;

import javax.inject.Inject;

public class DocumentPropertiesFragment extends InjectingListFragment {

    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
    public static final String ARG_SHOW_LOAD = "ARG_SHOW_LOAD";

    /**
     * The adapter shows these names in this order, and getSelectedDocTypes maps checked positions
     * back by index, so both rely on this same array.
     */
    protected final String[] DOCUMENT_TYPES = new String[] { "Trip Sheet", "Bill of Lading",
            "Lumper Receipt", "Toll Receipt", "Fuel Receipt", "Scale Ticket", "Pallet Receipt",
            "Trailer Wash", "Intermodal J1", "Trailer Control Record", "Repair Order",
            "Claims OS&D", "Donation Receipt", "Citation", "Inspection", "Accounting Services",
            "Other" };

    @Inject
    protected LoadManager mLoadManager;

    protected Load mLoad;
    protected String mLoadNumber;
    protected boolean mShowLoad = false;

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ARG_LOAD_ID takes precedence over ARG_LOAD_NUMBER when both are supplied.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_LOAD_ID)) {
                String loadId = getArguments().getString(ARG_LOAD_ID);
                mLoad = mLoadManager.getLoad(loadId);
            } else if (getArguments().containsKey(ARG_LOAD_NUMBER)) {
                mLoadNumber = getArguments().getString(ARG_LOAD_NUMBER);
            }
            mShowLoad = getArguments().getBoolean(ARG_SHOW_LOAD, false);
        }

        // mListener is already set here because onAttach runs before onCreate. This call sends the
        // number read from the arguments.
        if (mListener != null) {
            if (mLoad != null) {
                mListener.onLoadNumberChanged(mLoad.getOrderNumber());
            } else {
                mListener.onLoadNumberChanged(mLoadNumber);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_document_properties, container, false);

        final Presenter presenter = new Presenter(rootView);

        // When the load is hidden, both the label and the value are removed from the layout.
        if (mShowLoad) {
            if (mLoad != null) {
                presenter.setText(R.id.load_number, mLoad.getOrderNumber());
            } else {
                presenter.setText(R.id.load_number, mLoadNumber);
            }
        } else {
            rootView.findViewById(R.id.label_load_number).setVisibility(View.GONE);
            rootView.findViewById(R.id.load_number).setVisibility(View.GONE);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, DOCUMENT_TYPES);
        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered once the activity exists, since getListView needs the created view.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onDocTypeSelected(getSelectedDocTypes());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // On the first attach the arguments have not yet been read, so mLoad is null and
        // mLoadNumber is reported while still null; onCreate then reports the real value.
        if (mLoad != null) {
            mListener.onLoadNumberChanged(mLoad.getOrderNumber());
        } else {
            mListener.onLoadNumberChanged(mLoadNumber);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to, or call into, an activity it has
        // left.
        mListener = null;
    }

    /**
     * Example: with positions 1 and 4 checked, the result is ["Bill of Lading", "Fuel Receipt"];
     * with nothing checked, it is an empty array.
     */
    protected String[] getSelectedDocTypes() {
        final SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        final ArrayList<String> selectedDocumentTypes = new ArrayList<String>();

        for (int i = 0; i < DOCUMENT_TYPES.length; i++) {
            if (checkedPositions.get(i))
                selectedDocumentTypes.add(DOCUMENT_TYPES[i]);

        }

        String[] docTypes = new String[selectedDocumentTypes.size()];
        selectedDocumentTypes.toArray(docTypes);

        return docTypes;
    }

    /**
     * The host activity must implement this; otherwise onAttach throws a ClassCastException that
     * names the activity.
     */
    public interface OnFragmentInteractionListener {

        public void onLoadNumberChanged(String loadNumber);

        public void onDocTypeSelected(String[] docTypes);
    }
}
