/*
 * Shows the sent-document list in a fragment and keeps it filled by asking the document manager
 * for sent documents and a headless task fragment for rescan requests, whose results come back
 * through the onEvent handlers. The flags mDocsLoaded and mRequestsLoaded gate the update, so the
 * list fragment gets its data only after both a document-list event and a rescan-request-list
 * event have arrived. The held documents are then combined with local documents from the manager.
 * refresh runs on every resume and from the refresh menu item. Tapping an item opens either a
 * detail screen or a rescan screen. A details event either triggers a refresh or schedules another
 * details request.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.rescanning.RescanTaskFragment;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * An activity representing a list of Documents. Tapping a sent document
 * leads to a {@link DocumentDetailActivity} representing item details;
 * tapping a document with a rescan request opens the rescan request.
 */
public class DocumentListActivity extends InjectingActionBarDrawerActivity
  implements DocumentListFragment.Callbacks, RescanTaskFragment.Callbacks {

  private static final String LOG_TAG = DocumentListActivity.class.getCanonicalName();
  public static final String  ARG_FROM_SCAN_FLOW = "ARG_FROM_SCAN_FLOW";
  /**
   * When this extra is present, refresh narrows the fetch to that load's order number, and
   * startRescan passes the id on to the rescan screen.
   */
  public static final String  ARG_LOAD_ID = "ARG_LOAD_ID";
  public static final String TAG_DOCUMENTS_LIST_FRAGMENT = "TAG_DOCUMENTS_LIST_FRAGMENT";
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  /**
   * Milliseconds, as Handler.postDelayed takes them, so a not-ready document is asked about again
   * every 10 seconds.
   */
  public static final int RETRY_DELAY = 10000;

  /**
   * Stays false unless the launching intent carries ARG_FROM_SCAN_FLOW; it is passed to the list
   * fragment when that fragment is created.
   */
  protected boolean mFromScanFlow;

  /**
   * Only the event handlers set these flags, and only ever to true. After the first pair of
   * events, each later event of either kind pushes the list on its own.
   */
  protected boolean mDocsLoaded = false;
  /**
   * Latest sent documents from a DocumentListChangedEvent, held here until the rescan request list
   * has also loaded.
   */
  protected List<SentDocument> mDocuments;

  protected boolean mRequestsLoaded = false;

  @Inject protected DocumentManager mDocumentManager;
  @Inject protected LoadManager mLoadManager;

  @Inject protected EventBus mEventBus;

  protected String mLoadId;

  // Default visibility period in days, and the number of seconds in a day.
  protected final int DEFAULT_VISIBILITY_DAYS = 30;
  /**
   * Used in refresh to turn the chosen number of days into the seconds value that fetchSent takes.
   */
  protected final int SECONDS_IN_DAY = 86400;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_document_list);

    if (getIntent().hasExtra(ARG_FROM_SCAN_FLOW)) {
      mFromScanFlow = getIntent().getBooleanExtra(ARG_FROM_SCAN_FLOW, false);
    }

    // On recreation the fragment manager restores the tagged list fragment, so adding it only on
    // first creation avoids a duplicate. The drawer is also set up only on this path.
    if (savedInstanceState == null) {
      DocumentListFragment listFrag = DocumentListFragment.newInstance(mFromScanFlow);
      getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.documents_container, listFrag,
            TAG_DOCUMENTS_LIST_FRAGMENT)
        .commit();

      setupNavigationDrawer();
    }
  }

  @Override
  public void refresh() {
    int documentVisibilityDays;
    Integer documentVisibilitySeconds;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The visibility preference is stored as a string, and null means the user never picked one.
    String documentVisibilityDaysString = prefs.getString(
        getString(R.string.pref_key_document_visibility),
        null);

    // If no preference is found, set the visibility period to the default value
    if(documentVisibilityDaysString == null) {
      documentVisibilityDays = DEFAULT_VISIBILITY_DAYS;

      Log.d(LOG_TAG, "No document visibility preference selected, defaulting to " + DEFAULT_VISIBILITY_DAYS);
    } else {
      // Else, set the data visibility to the user's preference
      try {
        // A stored "7" gives 7 days. Text that is not a number lands in the catch below and falls
        // back to 30.
        documentVisibilityDays = Integer.parseInt(documentVisibilityDaysString);
      } catch (NumberFormatException ex) {
        documentVisibilityDays = DEFAULT_VISIBILITY_DAYS;

        Log.e(LOG_TAG, "Error parsing document visibility days, defaulting to " + DEFAULT_VISIBILITY_DAYS, ex);
      }
    }

    // The default of 30 days gives 30 × 86400 = 2,592,000 seconds, and 7 days gives 604,800.
    documentVisibilitySeconds = documentVisibilityDays * SECONDS_IN_DAY;

    DocumentListFragment frag = getListFragment();
    if (frag != null) {
    }

    // Refresh our documents
    if (getIntent().hasExtra(ARG_LOAD_ID)) {
      // Stored in the field so that startRescan can forward the same load id later.
      mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
      Load load = mLoadManager.getLoad(mLoadId);
      // If the load id names no known load, this refresh fetches no sent documents at all.
      if (load != null) {
        mDocumentManager.fetchSent(true, load.getOrderNumber(), documentVisibilitySeconds);
      }
    } else {
      mDocumentManager.fetchSent(true, documentVisibilitySeconds);
    }

    // Refresh our requests
    RescanTaskFragment taskFrag = getTaskFragment();
    // The first refresh adds the headless task fragment under its tag. Later refreshes reuse the
    // existing one and ask it to refetch.
    if (taskFrag == null) {
      taskFrag = new RescanTaskFragment();
      getSupportFragmentManager()
        .beginTransaction()
        .add(taskFrag, TAG_TASK_FRAGMENT)
        .commit();
    } else {
      taskFrag.refetch();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refetching on every resume keeps the list current after returning from a detail or rescan
    // screen.
    refresh();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.document_list, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Always reports the menu as ready to show, without calling the superclass.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_action_refresh) {
      DocumentListFragment frag = getListFragment();
      // Turns the fragment's refresh indicator on before the fetch starts. Nothing in refresh
      // turns it off again.
      frag.setRefreshing(true);
        refresh();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean shouldCloseDrawerForScanFlow() {
    return true;
  }

  @Override
  public void onItemSelected(SentDocument doc) {
    // A document without a rescan request opens its details only once it is ready, so tapping a
    // document that is not ready does nothing. A document with a rescan request always opens the
    // rescan screen.
    if (doc.getRescanRequestId() == null) {
      if (doc.isReady()) {
        startSentDocumentDetails(doc);
      }
    } else {
      startRescan(doc);
    }
  }

  @Override
  public void onLoadComplete(List<RescanRequest> requests) {
    // TODO Add these requests to the list?
  }

  @Override
  public void requestDetails(final SentDocument doc) {
    // The answer arrives as a DocumentDetailsFetchedEvent, which the last onEvent handler below
    // handles.
    mDocumentManager.fetchDetails(doc.getDetailsUrl());
  }

  protected void startRescan(SentDocument doc) {
    Intent detailIntent = new Intent(this, RescanRequestDetailActivity.class);
    detailIntent.putExtra("ARG_RESCAN_REQUEST_ID", doc.getRescanRequestId());
    if (mLoadId != null) {
      detailIntent.putExtra(ARG_LOAD_ID, mLoadId);
    }
    Analytics.logEvent(Analytics.DocumentEvent.DOCUMENT_LIST_RESCAN);
    startActivity(detailIntent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  protected void startSentDocumentDetails(SentDocument doc) {
    Intent detailIntent = new Intent(this, DocumentDetailActivity.class);
    detailIntent.putExtra("ARG_SENT_DOC_DETAILS_URL", doc.getDetailsUrl());
    Analytics.logEvent(Analytics.DocumentEvent.DOCUMENT_LIST_DETAIL);
    startActivity(detailIntent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  protected DocumentListFragment getListFragment() {
    return (DocumentListFragment) getSupportFragmentManager()
      .findFragmentByTag(TAG_DOCUMENTS_LIST_FRAGMENT);
  }

  protected RescanTaskFragment getTaskFragment() {
    return (RescanTaskFragment) getSupportFragmentManager()
      .findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  /**
   * Local documents from the manager. They are sent along with every list update and every failure
   * so the fragment can show them next to the sent ones.
   */
  List<Document> getLocalDocuments() {
    return mDocumentManager.fetchRemainingClosedDocuments();
  }

  public void onEvent(DocumentListChangedEvent event) {
    // Once the rescan request list has loaded, both sets are shown. Until then the documents wait
    // in mDocuments.
    mDocsLoaded = true;
    mDocuments = event.getDocuments();
    if (mRequestsLoaded) {
      getListFragment().setDocuments(mDocuments, getLocalDocuments());
    }
  }

  public void onEvent(SynchronizeFailedEvent event) {
    Log.d(LOG_TAG, "Synchronized failed.");
    // Even when syncing fails, the fragment still receives the local documents.
    getListFragment().setFailed(getLocalDocuments());
  }

  public void onEvent(RescanRequestListChangedEvent event) {
    // This is the second half of the gate. It shows whatever documents the earlier list event
    // stored.
    mRequestsLoaded = true;
    if (mDocsLoaded) {
      getListFragment().setDocuments(mDocuments, getLocalDocuments());
    }
  }

  public void onEvent(DocumentDetailsFetchedEvent event) {
    final SentDocument doc = event.getDocument();
    // A ready document triggers a full refresh. Otherwise a Handler on the current thread repeats
    // the details request after RETRY_DELAY. Each repeat yields another event, so polling
    // continues until the document is ready.
    if (doc.isReady()) {
      refresh();
    } else {
      // Not ready yet; ask for the details again after a delay.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          requestDetails(doc);
        }
      }, DocumentListActivity.RETRY_DELAY);
    }
  }

}
