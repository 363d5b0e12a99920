package com.tordevio.app.scanning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.IntentHelper;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dagger.Lazy;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageListActivity extends InjectingActionBarActivity
    implements PageListFragment.OnFragmentInteractionListener
{
    /**
     * Saved-state key for mBatchDialogShowing, so onRestoreInstanceState can show the batch dialog
     * again after recreation.
     */
    public static final String BATCH_DIALOG_KEY = "BATCH_DIALOG_KEY";
    /**
     * Request code for a capture started from the add-page click; onActivityResult ignores its
     * results, so cancelling returns to the list.
     */
    public static final int REQUEST_CAPTURE = 0;
    /**
     * Preview request; only a RESULT_REFRESH result from it makes the fragment refresh.
     */
    public static final int REQUEST_PREVIEW = 1;
    /**
     * Result code returned to the caller when the user continues a batch and ARG_FORM_CODE is set;
     * the field value JSON goes with it.
     */
    public static final int RESULT_BATCH = 2;
    /**
     * Capture request used in passthru and batch continuation; a cancelled result finishes this
     * activity and clears the current document.
     */
    public static final int REQUEST_CAPTURE_PASSTHROUGH = 3;

    /**
     * Checked only against results of REQUEST_PREVIEW; it shares the value 1 with REQUEST_PREVIEW
     * but is compared as a result code.
     */
    public static final int RESULT_REFRESH = 1;

    public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    public static final String ARG_RESCAN_REQUEST_ID = "ARG_RESCAN_REQUEST_ID";
    public static final String ARG_DOC_TYPES = "ARG_DOC_TYPES";
    public static final String ARG_CUSTOM = "ARG_CUSTOM";
    public static final String ARG_PROMPT_TO_ADD = "ARG_PROMPT_TO_ADD";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE"; // boolean
    public static final String ARG_LIBRARY = "ARG_LIBRARY"; // boolean
    /**
     * Read by isPassthru; the extra must be present and true to count.
     */
    public static final String ARG_PASSTHRU = "ARG_PASSTHRU";
    /**
     * Holds a Parcelable BatchScanControl; a non-null value makes handleDone show the batch dialog
     * instead of sending at once.
     */
    public static final String ARG_BATCH = "ARG_BATCH";
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";

    /**
     * When non-null, continuing a batch hands control back to the caller instead of starting the
     * next capture here.
     */
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    /**
     * JSON object of field values; parsed into metadata on first passthru creation, forwarded to
     * capture and preview, and returned with RESULT_BATCH.
     */
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";

    // Logger
    private Logger LOG;
    
    /**
     * Replaced by onDocumentChanged and by batch continuation, so later calls act on whatever
     * document was set last.
     */
    @Inject @Named("current")
    protected Document mDocument;

    @Inject
    protected Lazy<DocumentPage> mDocumentPage;

    @Inject
    protected DocumentManager mDocumentManager;

    @Inject
    protected RescanManager mRescanManager;

    @Inject
    protected IConfig mConfig;

    /**
     * Documents already collected in a batch; sendDocuments appends the current document, sends
     * the whole list, then asks the application to clear it.
     */
    @Inject @Named("batch")
    protected List<Document> mBatch;

    protected static final String TAG_PAGE_LIST_FRAGMENT = "TAG_PAGE_LIST_FRAGMENT";

    /**
     * Only set by initActionBar, which runs outside passthru mode; the dialog cancel listeners
     * re-enable it after onNextClick disabled it.
     */
    protected Button mPrimaryActionButton;
    protected boolean mIsPhotograph;
    protected boolean mAllowLibrary;

    protected boolean mBatchDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read once here and passed to every capture and preview launch.
        mIsPhotograph = getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
        mAllowLibrary = getIntent().getBooleanExtra(ARG_LIBRARY, false);
        
        LOG = LoggerFactory.getLogger(PageListActivity.class);

        if (isPassthru()) {
            if (getIntent().hasExtra(ARG_LOAD_ID)) {
                mDocument.setLoadReference(getIntent().getStringExtra(ARG_LOAD_ID));
            }
            if (getIntent().hasExtra(ARG_LOAD_NUMBER)) {
                mDocument.setLoadNumber(getIntent().getStringExtra(ARG_LOAD_NUMBER));
            }
            if (getIntent().hasExtra(ARG_RESCAN_REQUEST_ID)) {
                mDocument.setRescanRequestId(getIntent().getStringExtra(ARG_RESCAN_REQUEST_ID));
            }
            if (getIntent().hasExtra("ARG_TODO_HANDLE")) {
                mDocument.setTodoHandle(getIntent().getStringExtra("ARG_TODO_HANDLE"));
            }
            if (getIntent().hasExtra(ARG_DOC_TYPES)) {
                mDocument.setDocTypes(getIntent().getStringArrayExtra(ARG_DOC_TYPES));
            }

            // The custom bundle is stored into the document's custom metadata by ScanFlowHelper.
            if (getIntent().hasExtra(ARG_CUSTOM)) {
                
                Bundle customMetadataBundle = getIntent().getBundleExtra(ARG_CUSTOM);
                ScanFlowHelper.saveToCustom(mDocument, customMetadataBundle);
            }

            // The document is persisted only when one of these four identifying extras is present,
            // so doc types or custom data alone are not saved here. A document with no id yet gets
            // a full save; an existing one reloads its pages and rewrites its JSON.
            if (getIntent().hasExtra(ARG_LOAD_NUMBER) || getIntent().hasExtra(ARG_RESCAN_REQUEST_ID) || getIntent().hasExtra(ARG_LOAD_ID) || getIntent().hasExtra("ARG_TODO_HANDLE")) {
                if (mDocument.getId() == null) {
                    mDocument.save();
                } else {
                    mDocument.refreshPages();
                    mDocument.saveJson();
                }
            }

            // Only on first creation; after recreation the metadata is already saved and capture
            // is not launched again.
            if (savedInstanceState == null) {
                if (getIntent().hasExtra(ARG_FIELD_VALUE_JSON)) {
                    JsonObject fieldValues = null;
                    String fieldJson = getIntent().getStringExtra(ARG_FIELD_VALUE_JSON);
                    // If parsing throws or yields a non-object (for example "[1,2]" gives an
                    // array), fieldValues stays null and is still passed to setMetadata before
                    // both saves.
                    if (fieldJson != null) {
                        try {
                            JsonElement parsed = new Gson().fromJson(fieldJson, JsonElement.class);
                            if (parsed.isJsonObject()) {
                                fieldValues = parsed.getAsJsonObject();
                            } else {
                                Log.e(mConfig.getTag(), "Unexpected field json: " + fieldJson + "; ignoring");
                            }
                        } catch (Exception ex) {
                            Log.e(mConfig.getTag(), "Error parsing DocumentPropertiesActivity ARG_FIELD_VALUE_JSON values: " + fieldJson, ex);
                        }

                        ScanFlowHelper.setMetadata(mDocument, fieldValues);

                        mDocument.save();
                        mDocument.saveJson();
                    }
                }

                // passthrough is true, so cancelling capture finishes this activity instead of
                // showing an empty list.
                showImageCapture(mIsPhotograph, mAllowLibrary, true);
            }
        }

        // On three listed device models the UI thread pauses for two seconds before the collection
        // request below; an interrupt is swallowed.
        if (Build.MODEL.equals("C771") || Build.MODEL.equals("SGH-T879") || Build.MODEL.equals("SCH-I535")) {
            Log.v("GCWAIT", "WAIT FOR THE GARBAGE COLLECTION...");
            try {
                Thread.sleep(2 * 1000);
            } catch (Exception e) {
                // wait!
            }
        }

        System.gc();

        setContentView(R.layout.activity_page_list);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it under the same tag.
        if (!isPassthru()) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PageListFragment.newInstance(mDocument), TAG_PAGE_LIST_FRAGMENT)
                    .commit();
            }

            initActionBar();

            if (getIntent().getBooleanExtra(ARG_PROMPT_TO_ADD, false)) {
                String[] pages = new String[] {"Add Another Page", "Done Adding Pages"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Neither choice triggers an action
                builder.setItems(pages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichItemIndex)
                    {
                        switch (whichItemIndex) {
                        default:
                            break;
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored before super so the flag is in the bundle the framework keeps.
        savedInstanceState.putBoolean(BATCH_DIALOG_KEY, mBatchDialogShowing);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // showBatchDialog reads ARG_BATCH from the activity's intent again, so the dialog is
        // rebuilt with the same prompt.
        mBatchDialogShowing = savedInstanceState.getBoolean(BATCH_DIALOG_KEY);
        if (mBatchDialogShowing) {
            showBatchDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the steps below still run: bitmaps are recycled, a
        // rescan document returns to its request screen, and the current document is cleared.
        super.onBackPressed();

        if (getFragment() != null) {
            getFragment().recycleBitmaps();
        }

        if (mDocument.getRescanRequestId() != null) {
            Intent intent = new Intent(this, RescanRequestDetailActivity.class);
            // CLEAR_TOP removes activities above an existing request detail screen instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(ARG_RESCAN_REQUEST_ID, mDocument.getRescanRequestId());
            startActivity(intent);
        }

        ((Application) getApplication()).clearCurrentDocument();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled passthru capture leaves nothing to show, so the document is dropped and the
        // activity closes. Other request and result pairs are ignored.
        if (requestCode == REQUEST_CAPTURE_PASSTHROUGH && resultCode == Activity.RESULT_CANCELED) {
            ((Application) getApplication()).clearCurrentDocument();
            finish();
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_REFRESH) {
            getFragment().refresh();
        }
    }

    public void onNextClick(View v)
    {
        // Disabled to block repeat sends; a batch dialog cancel or onValidation enables it again.
        v.setEnabled(false);
        sendBatch();
    }

    protected PageListFragment getFragment() {
        // Finds the fragment by the tag used in onCreate; returns null in passthru mode, where no
        // fragment is added.
        return (PageListFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAGE_LIST_FRAGMENT);
    }

    protected void initActionBar()
    {
        // The inflated view replaces the action bar content and is pinned to the right, filling
        // its height.
        View bar = LayoutInflater.from(this).inflate(R.layout.action_bar_actions, null);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                                                                   ActionBar.LayoutParams.WRAP_CONTENT,
                                                                   ActionBar.LayoutParams.MATCH_PARENT,
                                                                   Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        getSupportActionBar().setCustomView(bar, params);

        mPrimaryActionButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.action_primary);
        mPrimaryActionButton.setText(R.string.action_send);

        getSupportActionBar().setDisplayShowCustomEnabled(true);

        removeActionBarSpace();
    }

    protected boolean isPassthru() {
        // True only when ARG_PASSTHRU is present and set to true.
        return getIntent() != null && getIntent().hasExtra(ARG_PASSTHRU) && getIntent().getBooleanExtra(ARG_PASSTHRU, false);
    }

    protected boolean isStartedFromDocProps() {
        return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
    }

    protected void sendDocuments() {
        // The current document joins the batch before sending, so a batch already holding one
        // document gives a size of 2 and the plural "Sending documents." toast.
        mBatch.add(mDocument);
        LOG.info("DOCUMENT-UPLOAD - Sending Document (batch size: " + mBatch.size() + "): " + mDocument.toString());
        
        
        ((Application) getApplication()).clearCurrentDocument();
        String message = "Sending document" + ((mBatch.size() > 1) ? "s." : ".");
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();

        // The whole batch is sent in one call; afterwards the application's batch and last load id
        // are cleared, while mDocument still refers to the sent document.
        mDocumentManager.send(mBatch);

        ((Application) getApplication()).getLastLoadId();

        ((Application) getApplication()).clearBatch();
        ((Application) getApplication()).setLastLoadId(null);
    }

    protected void sendBatch() {
        String requestId = mDocument.getRescanRequestId();
        String todoHandle = mDocument.getTodoHandle();

        if (requestId != null) {
            sendDocuments();
            Intent intent = new Intent(this, RescanRequestDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ARG_COMPLETED_RESCAN_ID", requestId);
            startActivity(intent);
        } else if (todoHandle != null) {
            sendDocuments();

            // This should be handled by onActivityResult() in whatever activity asked for a document scan
            Intent result = new Intent();
            result.putExtra("ARG_TODO_TYPE", Todo.Type.SCAN_FLOW.toString());
            result.putExtra("ARG_TODO_HANDLE", todoHandle);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            handleDone();
        }
    }

    protected void handleDone() {
        // With a batch control present nothing is sent yet; sending happens when a dialog button
        // is clicked. Otherwise the documents are sent, a RESULT_OK is set, and
        // DocumentListActivity opens flagged as coming from the scan flow.
        if (getIntent().hasExtra(ARG_BATCH) && getIntent().getParcelableExtra(ARG_BATCH) != null) {
            showBatchDialog();
        } else {
            sendDocuments();
            
            setResult(Activity.RESULT_OK);
            finish();

            Intent intent = new Intent(this, DocumentListActivity.class);
            intent.putExtra("ARG_FROM_SCAN_FLOW", true);
            startActivity(intent);
        }
    }

    protected void showBatchDialog() {
        // The batch control comes from this activity's intent; a null prompt selects the default
        // texts below.
        BatchScanControl batchInfo = getIntent().getParcelableExtra(ARG_BATCH);
        mBatchDialogShowing = true;
    	
        BatchScanControl.BatchPrompt prompt = batchInfo.getBatchPrompt();
        
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which){
                // Both buttons send the batch before branching; only cancelling the dialog leaves
                // it unsent.
                sendDocuments();

                switch(which) {
                // default is listed first but handles every button except positive, which ends
                // scanning and opens the document list.
                default:
                    mBatchDialogShowing = false;
                    // Done scanning - main activity show up
                    setResult(Activity.RESULT_OK);
                    finish();
                    Intent intent = new Intent(PageListActivity.this, DocumentListActivity.class);
                    intent.putExtra("ARG_FROM_SCAN_FLOW", true);
                    startActivity(intent);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mBatchDialogShowing = false;

                    // Continuing the batch: with a form code the caller gets RESULT_BATCH plus the
                    // field JSON; otherwise a new current document is created and ScanFlowHelper
                    // carries metadata forward from the batch control.
                    String fieldValueJson = getIntent().getStringExtra(ARG_FIELD_VALUE_JSON);
                    IntentHelper.dumpExtras("eleos.PageListActivity", getIntent());
                    if (getIntent().getStringExtra(ARG_FORM_CODE) != null) {
                        Intent data = new Intent();
                        data.putExtra(ARG_FIELD_VALUE_JSON, fieldValueJson);

                        setResult(RESULT_BATCH, data);
                        finish();
                    } else {
                        mDocument = ((Application) getApplication()).createCurrentDocument();
                        BatchScanControl bsc = getIntent().getParcelableExtra(ARG_BATCH);
                        JsonObject resultValues = ScanFlowHelper.transferForBatch(bsc, fieldValueJson);

                        ScanFlowHelper.setMetadata(mDocument, resultValues);
                        // Launched as a passthrough capture, so cancelling it finishes this
                        // activity.
                        showImageCapture(mIsPhotograph, mAllowLibrary, true);
                    }
                    break;
                }
            }
        };

        // Both buttons share one listener, which tells them apart by the which argument.
        if (prompt != null) {
            AlertDialog dialog = SimpleAlert.getBuilder(this, getString(R.string.batch_dialog_title),
                                                        prompt.getText()).
                setPositiveButton(prompt.getAffirmativeCaption(), dialogListener)
                    .setNegativeButton(prompt.getNegativeCaption(), dialogListener).
                                          setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mBatchDialogShowing = false;
                                // Cancelling only closes the dialog and re-enables the send
                                // button; the user stays on the page list.
                                mPrimaryActionButton.setEnabled(true);
                            }
                        }).create();

            dialog.show();

            // Called after show, since the positive button is looked up from the shown dialog.
            correctDialogLayout(dialog);
        } else {
            AlertDialog dialog = SimpleAlert.getBuilder(this, getString(R.string.batch_dialog_title),
                                                        getString(R.string.batch_dialog_default_message)).
                setPositiveButton(R.string.batch_dialog_default_positive, dialogListener).
                setNegativeButton(R.string.batch_dialog_default_negative, dialogListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mBatchDialogShowing = false;
                            // Re-enable button if they bail from the dialog
                            mPrimaryActionButton.setEnabled(true);
                        }
                    }).create();

            dialog.show();
            correctDialogLayout(dialog);
        }
    }

    // On API 21/22, stack the dialog buttons vertically and right-align them
    private void correctDialogLayout(AlertDialog dialog) {
        // Any failure, for example a button parent that is not a LinearLayout, is only logged and
        // leaves the default layout.
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            try {
                Log.d(mConfig.getTag(), "Correcting batch dialog...");
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout linearLayout = (LinearLayout) button.getParent();
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.RIGHT);
            } catch (Exception ex) {
                Log.d(mConfig.getTag(), "Error correcting dialog: " + ex.getMessage());
            }
        }
    }

    /**
     * Copies batch, field JSON and form code from this activity's own intent so the capture screen
     * keeps the same batch context. passthrough selects the request code, which decides whether
     * cancelling ends this activity.
     */
    protected void showImageCapture(boolean isPhotograph, boolean allowLibraryImport, boolean passthrough)
    {
        Intent intent = new Intent(this, ImageCaptureActivity.class);

        if (isPhotograph) {
            intent.putExtra(ARG_PHOTOGRAPH_MODE, true);
        }
        if (allowLibraryImport) {
            intent.putExtra(ARG_LIBRARY, true);
        }
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, this.isStartedFromDocProps());

        IntentHelper.dumpExtras("eleos.PageListActivity", getIntent());
        intent.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
        intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));

        intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));

        if (passthrough) {
            startActivityForResult(intent, REQUEST_CAPTURE_PASSTHROUGH);
        } else {
            startActivityForResult(intent, REQUEST_CAPTURE);
        }


        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onPreviewPageClick(DocumentPage page) {
        Intent intent = new Intent(this, PagePreviewActivity.class);
        intent.putExtra("ARG_PAGE", page);
        intent.putExtra(ARG_PHOTOGRAPH_MODE, mIsPhotograph);
        intent.putExtra(ARG_LIBRARY, mAllowLibrary);
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, this.isStartedFromDocProps());
        intent.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
        intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
        intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    @Override
    public void onPageCountUpdate(int count) {
        // For example a count of 3 gives the title "Pages (3)".
        getSupportActionBar().setTitle("Pages (" + count + ")");
    }

    /**
     * The send button is looked up by id and enabled to match the fragment's validity, which also
     * undoes the disabling in onNextClick.
     */
    @Override
    public void onValidation(boolean valid) {
        (findViewById(R.id.action_primary)).setEnabled(valid);
    }

    @Override
    public void onAddPageClick() {
        // Non-passthrough request, so cancelling capture returns to this list.
        showImageCapture(mIsPhotograph, mAllowLibrary, false);
    }
    
    @Override
    public void onDocumentChanged(Document document)
	{
		// Both the field and the application's current document are updated, keeping later sends
		// and back navigation on the new document.
		mDocument = document;
	    ((Application) getApplication()).setCurrentDocument(mDocument);
	}
}
