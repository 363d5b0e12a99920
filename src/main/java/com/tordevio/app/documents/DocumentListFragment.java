/*
 * Shows a pull-to-refresh list of documents, with local documents first and documents already sent
 * after them, and shows live upload status from a bound UploadService. The host activity must
 * implement Callbacks. onAttach takes the activity as the callback target and binds to the
 * service. onDetach restores the no-op callbacks, clears the service watcher and unbinds. The
 * activity pushes data in through setDocuments or setFailed, while the service watcher writes
 * per-document status into the same DocumentListAdapter and redraws it on the UI thread. A swipe
 * gesture and a completed upload both ask the activity to refresh.
 */
package com.tordevio.app.documents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.UploadService;

import java.util.ArrayList;
import java.util.List;

public class DocumentListFragment extends SwipeRefreshListFragment {
  private static final String LOG_TAG = DocumentListFragment.class.getCanonicalName();
  private static final String STATE_ACTIVATED_POSITION = "activated_position";

  /**
   * Starts as the no-op implementation, so callbacks fired before attach or after detach do
   * nothing instead of throwing NullPointerException.
   */
  private Callbacks mCallbacks = sDummyCallbacks;
  /**
   * Tracks the checked row so onSaveInstanceState can store it and onViewCreated can restore it;
   * INVALID_POSITION means no row is checked.
   */
  private int mActivatedPosition = ListView.INVALID_POSITION;
  protected UploadServiceConnection mConnection;
  /**
   * Holds the result of bindService; onDetach clears the watcher and unbinds only when it is true.
   */
  protected boolean mBoundToService;
  protected boolean mFromScanFlow;

  public interface Callbacks {
    public void onItemSelected(SentDocumentResponse.SentDocument doc);
    public void requestDetails(SentDocumentResponse.SentDocument doc);
    public void refresh();
  }

  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override public void onItemSelected(SentDocumentResponse.SentDocument doc) {}
    @Override public void requestDetails(SentDocumentResponse.SentDocument doc) {}
    @Override public void refresh() {}
  };

  /**
   * Puts the scan-flow flag in the arguments bundle so it survives recreation of the fragment;
   * onCreate reads it back into mFromScanFlow.
   */
  public static DocumentListFragment newInstance(boolean fromScanFlow) {
    DocumentListFragment fragment = new DocumentListFragment();

    Bundle args = new Bundle();
    args.putBoolean("ARG_FROM_SCAN_FLOW", fromScanFlow);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    if (getArguments() != null) {
      mFromScanFlow = getArguments().getBoolean("ARG_FROM_SCAN_FLOW");
    }
  }

  @Override
  public void onViewCreated(View root, Bundle state) {
    super.onViewCreated(root, state);

    // Restores a checked row only if onSaveInstanceState stored one, and it stores one only for a
    // valid position.
    if (state != null && state.containsKey(STATE_ACTIVATED_POSITION)) {
      setActivatedPosition(state.getInt(STATE_ACTIVATED_POSITION));
    }

    mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue));

    this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
        mCallbacks.refresh();
      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails at attach time if the activity cannot receive callbacks, before any cast is attempted.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
    mCallbacks = (Callbacks) activity;
    mConnection = new UploadServiceConnection();
    // Flags 0 leaves out BIND_AUTO_CREATE, so this binds only to a service that is already
    // running; the connection arrives asynchronously in onServiceConnected.
    mBoundToService = getActivity().bindService(new Intent(getActivity(), UploadService.class),
        mConnection, 0);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Reset the active callbacks interface to the dummy implementation.
    mCallbacks = sDummyCallbacks;
    // Detaches the watcher before unbinding, so the service stops calling into this fragment's
    // adapter.
    if (mBoundToService) {
      if (mConnection.mService != null) {
        mConnection.mService.setWatcher(null);
        mConnection.mService = null;
      }
      getActivity().unbindService(mConnection);
      mBoundToService = false;
    }
  }
  
  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);

    // The adapter holds both local Document and SentDocument items; only sent documents are
    // reported as selections, and clicks on any other item are ignored.
    Object obj = getListAdapter().getItem(position);
    if (obj instanceof SentDocumentResponse.SentDocument)
      mCallbacks.onItemSelected((SentDocumentResponse.SentDocument) obj);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mActivatedPosition != ListView.INVALID_POSITION)
      outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
  }

  public void setActivateOnItemClick(boolean activateOnItemClick) {
    getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
  }

  /**
   * INVALID_POSITION unchecks the row stored before; any other value checks the new row. In both
   * cases the field records the new position.
   */
  private void setActivatedPosition(int position) {
    if (position == ListView.INVALID_POSITION)
      getListView().setItemChecked(mActivatedPosition, false);
    else
      getListView().setItemChecked(position, true);
    mActivatedPosition = position;
  }

  /**
   * Called by the host with fresh data: stops the refresh spinner and builds one list with local
   * documents first. Example: 2 local and 3 sent documents give 5 items with localCount 2, which
   * the adapter receives so it can tell local rows apart.
   */
  public void setDocuments(List<SentDocumentResponse.SentDocument> docs, List<Document> localDocs) {
    setRefreshing(false);
    setEmptyText(getString(R.string.documents_empty_message));

    List<Object> items = new ArrayList<Object>();

    // A null list and an empty list both count as zero local documents.
    int localCount = localDocs == null ? 0 : localDocs.size();
    Log.d(LOG_TAG, "local document count: " + localCount);
    if (localCount > 0)
      items.addAll(localDocs);

    if (docs != null) {
      items.addAll(docs);

      List<SentDocumentResponse.SentDocument> toRequest = new ArrayList<SentDocumentResponse.SentDocument>();
      // Every sent document that is not yet ready causes one requestDetails call to the activity.
      for (SentDocumentResponse.SentDocument doc : docs)
        if (!doc.isReady())
          mCallbacks.requestDetails(doc);
    }

    // The header shows only when the list was opened from the scan flow and at least one local
    // document exists.
    final boolean showHeader = mFromScanFlow && localCount > 0;

    // The first call creates the adapter; later calls update it in place rather than replacing it.
    if (getListAdapter() == null) {
      Log.d(LOG_TAG, "Adapter is null, creating");
      setListAdapter(new DocumentListAdapter(getActivity(), items, localCount, showHeader));
    } else {
      Log.d(LOG_TAG, "Adapter is not null, updating");
      ((DocumentListAdapter)getListAdapter()).updateData(items, localCount, showHeader);
    }
  }

  /**
   * Shows the error text as the empty message. If local documents exist, they are shown in a new
   * adapter; otherwise an existing adapter is left unchanged.
   */
  public void setFailed(List<Document> localDocs) {
    setRefreshing(false);
    setEmptyText(getString(R.string.documents_error_message));

    List<Object> items = new ArrayList<Object>();
    int localCount = localDocs == null ? 0 : localDocs.size();
    if (localCount > 0) {
      items.addAll(localDocs);
      setListAdapter(new DocumentListAdapter(getActivity(), items, localCount, mFromScanFlow));
    }
    else if (getListAdapter() == null) {
      setListAdapter(null);
    }
  }

  /**
   * On connection, keeps the service reference and installs a watcher that writes upload status
   * into the list adapter.
   */
  protected class UploadServiceConnection implements ServiceConnection {
    private UploadService mService;

    public void onServiceConnected(ComponentName className, IBinder service) {
      // The cast expects the binder to be UploadService's LocalBinder, so the service must run in
      // this process.
      UploadService uploadService = ((UploadService.LocalBinder) service).getService();
      mService = uploadService;
      uploadService.setWatcher(new UploadService.UploadWatcher() {
        private long lastUpdate = 0;

        // Throttles list refreshes to one per 500 ms unless forced.
        private void update(boolean force) {
          long now = System.currentTimeMillis();
          // Example: with lastUpdate at 1000 ms, a progress event at 1300 ms is skipped, and one
          // at 1600 ms redraws and moves lastUpdate to 1600. Begin and complete events pass force
          // and redraw every time.
          if ((now - lastUpdate > 500) || force) {
            // The watcher can fire after the fragment has lost its activity; in that case the
            // redraw is skipped.
            if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Errors such as the adapter being null or of another type when the runnable
                // executes are logged, not thrown.
                try {
                ((DocumentListAdapter)getListAdapter()).notifyDataSetChanged();
                } catch (Throwable e) {
                Log.e(LOG_TAG, "Exception notifying data set changed", e);
                }
              }
            });
            lastUpdate = now;
          }
        }

        public void onProgress(Document doc, DocumentStatus status) {
          Log.d(LOG_TAG, "onProgress(): " + status.getProgress());

          // Status events that arrive before setDocuments has created an adapter are dropped.
          if (getListAdapter() != null) {
            ((DocumentListAdapter) getListAdapter()).putDocumentStatus(doc, status);

            update(false);
          }
        }

        public void onComplete(Document doc) {
          Log.d(LOG_TAG, "onComplete()");

          if (getListAdapter() != null) {
            ((DocumentListAdapter) getListAdapter()).putDocumentStatus(
                doc, new DocumentStatus(doc, DocumentStatus.Status.DONE, 100, doc.getPages().size()));
            // Forces an immediate redraw, then asks the host activity to refresh, the same path a
            // swipe gesture takes.
            update(true);
            mCallbacks.refresh();
          }
        }

        public void onBegin(Document doc, DocumentStatus start) {
          Log.d(LOG_TAG, "onBegin()");

          if (getListAdapter() != null) {
            ((DocumentListAdapter) getListAdapter()).putDocumentStatus(doc, start);

            update(true);
          }
        }
      });
    }

    /**
     * Does nothing; mService keeps its reference until onDetach clears it.
     */
    public void onServiceDisconnected(ComponentName name) {
    }
  }
}
