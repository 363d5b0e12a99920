/*
 * Screen for a single rescan request. It hosts a detail fragment that shows the request and a
 * view-less task fragment that loads all requests; onLoadComplete then picks the one whose id came
 * in the intent and hands it to the detail fragment. The detail fragment's buttons call back into
 * onRescan, which builds a page-list intent from the request, or onDecline, which shows a reason
 * picker and declines through RescanManager. handleIntent runs both on creation and on every new
 * intent, so a completion extra closes the screen whichever way it arrives.
 */
package com.tordevio.app.rescanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.sdk.scanning.DeclineReason;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * One rescan request, named by the ARG_RESCAN_REQUEST_ID extra. Rescan starts the scan flow for a
 * new document that answers the request; decline asks for one of the request's reasons and sends
 * it. The scan flow comes back here: with ARG_RESTART_PAGE_LIST after a page was captured (the
 * page list opens again) and with ARG_COMPLETED_RESCAN_ID once the document was sent (the request
 * is done and this screen closes).
 */
public class RescanRequestDetailActivity extends InjectingActionBarMotionActivity implements
        RescanTaskFragment.Callbacks, RescanRequestDetailFragment.Callbacks {
    public static final String ARG_RESCAN_REQUEST_ID = "ARG_RESCAN_REQUEST_ID";
    public static final String ARG_COMPLETED_RESCAN_ID = "ARG_COMPLETED_RESCAN_ID";
    public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";
    protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    /**
     * Used to delete answered requests locally and to send declines.
     */
    @Inject protected RescanManager mRescanManager;
    /**
     * Id from the latest intent; onLoadComplete matches loaded requests against it.
     */
    protected String mRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_rescan_requests);

        // Fragments are looked up by tag before adding, so a recreated activity reuses the ones
        // the fragment manager restored instead of stacking duplicates.
        if (getDetailFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RescanRequestDetailFragment(), TAG_DETAIL_FRAGMENT)
                    .commit();
        }
        // Added without arguments, so its loader reads every request rather than one load's.
        if (getTaskFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new RescanTaskFragment(), TAG_TASK_FRAGMENT)
                    .commit();
        }
        // savedInstanceState is null only on a fresh start, so after a rotation the page list is
        // not opened a second time.
        handleIntent(getIntent(), savedInstanceState == null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the new extras.
        setIntent(intent);
        handleIntent(intent, true);
    }

    protected void handleIntent(Intent intent, boolean firstTime) {
        // A finished rescan: the local request is deleted, listeners are told through the event
        // bus, and the screen closes without reading the request id.
        if (intent.hasExtra(ARG_COMPLETED_RESCAN_ID)) {
            String id = intent.getStringExtra(ARG_COMPLETED_RESCAN_ID);
            mRescanManager.deleteLocalRequest(id);
            mEventBus.post(new RescanCompletedEvent(id));
            Toast.makeText(this, R.string.message_rescan_completed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mRequestId = intent.getStringExtra(ARG_RESCAN_REQUEST_ID);
        // If the task fragment already holds loaded requests, the new id is applied at once;
        // otherwise the fragment's next load reaches onLoadComplete.
        if (getTaskFragment() != null && getTaskFragment().getRescanRequests() != null) {
            onLoadComplete(getTaskFragment().getRescanRequests());
        }
        if (firstTime && intent.hasExtra(ARG_RESTART_PAGE_LIST)) {
            startActivity(new Intent(this, PageListActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Linear search by id; when the list is null or holds no matching id, null is passed and the
     * detail fragment shows the request as unavailable.
     */
    @Override
    public void onLoadComplete(List<RescanRequest> requests) {
        RescanRequest found = null;
        if (requests != null) {
            for (RescanRequest request : requests) {
                if (request.getId().equals(mRequestId)) {
                    found = request;
                    break;
                }
            }
        }
        if (getDetailFragment() != null) {
            getDetailFragment().setRescanRequest(found);
        }
    }

    @Override
    public void onRescan(RescanRequest request) {
        ((Application) getApplication()).createCurrentDocument();
        Intent intent = new Intent(this, PageListActivity.class);
        // Custom metadata values become strings through toString for the scan flow; a null value
        // stays null under its key, e.g. {count=3, note=null} becomes {"count"="3", "note"=null}.
        Map<String, String> custom = new HashMap<String, String>();
        if (request.getCustomMetadata() != null) {
            for (Map.Entry<String, Object> entry : request.getCustomMetadata().entrySet()) {
                custom.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        ScanFlowHelper.fillPageListIntent(intent, custom);
        // Besides the metadata, the intent carries the request id, and the load id, load number
        // and document types only where the request has them, so absent fields are left out rather
        // than put as null.
        intent.putExtra(PageListActivity.ARG_PASSTHRU, true);
        intent.putExtra(PageListActivity.ARG_RESCAN_REQUEST_ID, request.getId());
        if (request.getClientLoadId() != null) {
            intent.putExtra(PageListActivity.ARG_LOAD_ID, request.getClientLoadId());
        }
        if (request.getLoadNumber() != null) {
            intent.putExtra(PageListActivity.ARG_LOAD_NUMBER, request.getLoadNumber());
        }
        if (request.getDocumentTypes() != null) {
            intent.putExtra(PageListActivity.ARG_DOC_TYPES, request.getDocumentTypes());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onDecline(final RescanRequest request) {
        final List<DeclineReason> reasons = request.getAvailableDeclineReasons();
        // Nothing to choose from: the user is told and nothing is declined.
        if (reasons == null || reasons.isEmpty()) {
            Toast.makeText(this, R.string.message_rescan_no_decline_reasons, Toast.LENGTH_LONG).show();
            return;
        }
        // Dialog labels keep the order of the reasons list, so the clicked index which picks the
        // reason at the same position.
        String[] names = new String[reasons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = reasons.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_rescan_decline)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The decline is sent, listeners get the request id and the screen closes;
                        // Cancel only dismisses the dialog.
                        mRescanManager.declineRescan(request, reasons.get(which).getId());
                        mEventBus.post(new RescanDeclinedEvent(request.getId()));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both lookups can return null while the add transactions from onCreate have not yet been
     * executed, since commit is asynchronous.
     */
    protected RescanRequestDetailFragment getDetailFragment() {
        return (RescanRequestDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAIL_FRAGMENT);
    }

    protected RescanTaskFragment getTaskFragment() {
        return (RescanTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }
}
