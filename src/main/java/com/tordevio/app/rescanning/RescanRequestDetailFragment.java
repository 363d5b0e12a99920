/*
 * List fragment whose header views show one rescan request and whose list rows are that request's
 * pages. The request arrives through setRescanRequest, either before or after the view exists;
 * refresh then toggles between the request layout and the unavailable label and fills the fields.
 * Button clicks go to the host activity through Callbacks, which onAttach requires.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanDocumentPage;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One rescan request: what it asks for (document types, load, customer, notes, date), the pages
 * of the document to scan again, and the buttons to rescan or decline it. Until the request is
 * set it shows that the request is not available.
 */
public class RescanRequestDetailFragment extends InjectingListFragment {

    public interface Callbacks {
        void onRescan(RescanRequest request);

        void onDecline(RescanRequest request);
    }

    /**
     * Host activity, set in onAttach and cleared in onDetach, so clicks after detaching do
     * nothing.
     */
    protected Callbacks mCallbacks;
    /**
     * Null until set, and also when no request matched the id; null shows the unavailable label.
     */
    protected RescanRequest mRequest;
    /**
     * Null before onCreateView; refresh needs it.
     */
    protected View mRootView;

    /**
     * The request's document types joined by commas, e.g. "BOL, POD".
     */
    public static String joinDocumentTypes(RescanRequest request) {
        // A null types array, or an empty one, gives an empty string.
        return request.getDocumentTypes() == null ? "" : TextUtils.join(", ", Arrays.asList(request.getDocumentTypes()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than on the first button click.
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
        mRootView = inflater.inflate(R.layout.fragment_rescan_request_detail, container, false);
        mRootView.findViewById(R.id.button_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a request has loaded are ignored.
                if (mCallbacks != null && mRequest != null) {
                    mCallbacks.onRescan(mRequest);
                }
            }
        });
        mRootView.findViewById(R.id.button_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null && mRequest != null) {
                    mCallbacks.onDecline(mRequest);
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so a request set earlier appears now, or the unavailable
        // label when none was set.
        refresh();
    }

    public void setRescanRequest(RescanRequest request) {
        mRequest = request;
        // Without a view the request is only stored, and onViewCreated draws it later.
        if (mRootView != null) {
            refresh();
        }
    }

    protected void refresh() {
        boolean found = mRequest != null;
        // Exactly one of the request layout and the unavailable label is visible.
        mRootView.findViewById(R.id.layout_rescan_request).setVisibility(found ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.label_rescan_unavailable).setVisibility(found ? View.GONE : View.VISIBLE);
        if (!found) {
            return;
        }
        Presenter p = new Presenter(mRootView);
        p.setText(R.id.document_type, joinDocumentTypes(mRequest));
        p.setOrHide(R.id.load_number, R.id.label_load_number, mRequest.getLoadNumber());
        Presenter.setOrHide((TextView) mRootView.findViewById(R.id.customer_name), mRequest.getCustomerName());
        Presenter.setOrHide((TextView) mRootView.findViewById(R.id.notes), mRequest.getNotes());
        // Dates use the default locale, e.g. 7 March at 14:05 shows as 3/7 2:05 PM; a missing date
        // passes null.
        Presenter.setOrHide((TextView) mRootView.findViewById(R.id.sent_date), mRequest.getCreatedAt() == null
                ? null : new SimpleDateFormat("M/d h:mm a").format(mRequest.getCreatedAt()));
        // A null page list becomes an empty one, so the adapter always gets a list and simply
        // shows no rows.
        setListAdapter(new RescanRequestDetailAdapter(getActivity(), mRequest.getDocumentPages() == null
                ? new ArrayList<RescanDocumentPage>() : mRequest.getDocumentPages()));
    }
}
