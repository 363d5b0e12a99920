/*
 * Binds to UploadService when attached and, once connected, registers a watcher whose begin,
 * progress and complete calls all lead into show. show moves to the UI thread and fills the single
 * progress row, which stays invisible until the first call. onDetach removes the watcher and
 * unbinds, undoing onAttach.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.inject.InjectingFragment;

/**
 * Shows the upload of the document the upload service is sending: its type, load number, status
 * and progress. It watches the service only while it runs (the binding never starts it).
 */
public class DocumentProgressFragment extends InjectingFragment {
    protected View mRootView;
    /**
     * Result of bindService; only when it is true must unbindService be called, once.
     */
    protected boolean mBound;
    /**
     * Set once connected; null before that and after onDetach.
     */
    private UploadService mService;

    protected final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored and no watcher is set.
            if (!(service instanceof UploadService.LocalBinder)) {
                return;
            }
            mService = ((UploadService.LocalBinder) service).getService();
            mService.setWatcher(new UploadService.UploadWatcher() {
                @Override
                public void onBegin(Document document, DocumentStatus state) {
                    show(document, state);
                }

                @Override
                public void onProgress(Document document, DocumentStatus state) {
                    show(document, state);
                }

                @Override
                public void onComplete(Document document) {
                    // Completion is shown as a DONE status at 100 with the document's page count.
                    show(document, new DocumentStatus(document, DocumentStatus.Status.DONE, 100,
                            document.getPages().size()));
                }
            });
        }

        // Nothing is cleared here; onDetach still clears the watcher on the kept reference and
        // unbinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_item_document_progress, container, false);
        // Invisible keeps the row's space but shows nothing until the service reports a document.
        mRootView.setVisibility(View.INVISIBLE);
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Flags 0 leave out BIND_AUTO_CREATE.
        mBound = activity.bindService(new Intent(activity, UploadService.class), mConnection, 0);
    }

    @Override
    public void onDetach() {
        // The watcher is cleared first so the service stops calling show for this fragment.
        if (mService != null) {
            mService.setWatcher(null);
            mService = null;
        }
        if (mBound) {
            // getActivity still works here because super.onDetach has not run yet.
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        super.onDetach();
    }

    /**
     * Watcher calls come from the service's thread, so the views are updated on the UI thread.
     */
    protected void show(final Document document, final DocumentStatus status) {
        final Activity activity = getActivity();
        // A call after detaching is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when show runs before onCreateView has created the row.
                if (mRootView == null) {
                    return;
                }
                mRootView.setVisibility(View.VISIBLE);
                ((TextView) mRootView.findViewById(R.id.document_type)).setText(document.getDocumentTypeString());
                // Label and value of the load number appear or disappear together.
                int loadVisibility = document.getLoadNumber() != null ? View.VISIBLE : View.GONE;
                mRootView.findViewById(R.id.label_load_number).setVisibility(loadVisibility);
                TextView loadNumber = (TextView) mRootView.findViewById(R.id.load_number);
                loadNumber.setVisibility(loadVisibility);
                loadNumber.setText(document.getLoadNumber());
                ((TextView) mRootView.findViewById(R.id.status)).setText(status.getDescription());
                ((ProgressBar) mRootView.findViewById(R.id.progress_upload)).setProgress(status.getTotalProgress());
            }
        });
    }
}
