/*
 * Collects metadata for the current document through a FormFragment before moving on to
 * PageListActivity. onResume builds prefill values and starts a LoadFormVersionTaskFragment for
 * the form code. That fragment's callbacks either add the form through addFormFragment or show an
 * error panel. Next runs the form's visibility computation and then validation; onValidated writes
 * the values onto the document, saves it and opens the page list. The page list's result ends this
 * screen, starts a batch's next document or swaps in a new current document. mFormFragment,
 * mFieldValues and mBatchFormPending carry state between these steps.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.messaging.task.LoadFormVersionTaskFragment;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.event.EventBus;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides support for obtaining metadata values, if any, prior to continuing
 * with initiation of a new document.
 */
public class DocumentPropertiesActivity extends InjectingActionBarMotionActivity implements
        FormFragment.Callbacks, LoadFormVersionTaskFragment.Callbacks {
    public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_CUSTOM = "ARG_CUSTOM";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
    public static final String ARG_USE_FORM_SCAN_TYPE = "ARG_USE_FORM_SCAN_TYPE";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    public static final String RESULT_TRANSACTION_ID = "RESULT_TRANSACTION_ID";
    public static final String ARG_BATCH = "ARG_BATCH";
    protected static final int REQUEST_PAGE_LIST = 0;
    protected static final String VALUE_PHOTOGRAPH = "PHOTOGRAPH";
    protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;

    /**
     * Dagger fills this with the Document bound under the name "current". It is replaced by a
     * freshly created current document when the page list returns RESULT_BATCH or RESULT_CANCELED.
     */
    @Inject
    @Named("current")
    protected Document mDocument;

    protected FormFragment mFormFragment;
    protected String mFormCode;
    /**
     * Set in loadMetadataForm before the form version loads, then passed to
     * FormFragment.newInstance by addFormFragment.
     */
    protected JsonObject mFieldValues;
    protected TextView mFormError;
    protected View mErrorContainer;
    protected View mProgressContainer;
    private Logger LOG;
    /**
     * Set after a batch result so that the onResume that follows does not reload the form from the
     * intent extras.
     */
    private boolean mBatchFormPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // On a fresh start (not a restore) with ARG_RESTART_PAGE_LIST, the page list opens at once
        // with the intent's ARG_FIELD_JSON values. This screen's layout and form still load behind
        // it, ready for when the page list returns.
        if (savedInstanceState == null && getIntent().hasExtra(ARG_RESTART_PAGE_LIST)) {
            Intent intent = new Intent(this, PageListActivity.class);
            Gson gson = new Gson();
            JsonObject values = gson.fromJson(getIntent().getStringExtra(
                    ARG_FIELD_JSON), JsonObject.class);
            fillInPageListIntent(values, intent);
            startActivityForResult(intent, REQUEST_PAGE_LIST);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        }
        LOG = LoggerFactory.getLogger(DocumentPropertiesActivity.class);
        setContentView(R.layout.activity_document_properties);

        mProgressContainer = findViewById(R.id.layout_progress);
        mErrorContainer = findViewById(R.id.layout_form_error);
        mFormError = (TextView) findViewById(R.id.label_form_error);

        // Applied on every creation, including restored ones, so the injected document carries the
        // handle before any validation saves it.
        if (getIntent().hasExtra("ARG_TODO_HANDLE"))
            mDocument.setTodoHandle(getIntent().getStringExtra("ARG_TODO_HANDLE"));

        initActionBar();
        // Next stays disabled until onFormVersionLoadComplete enables it.
        toggleNext(false);
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Builds the form's prefill: intent JSON first, then the document's own metadata written over
     * it. A non-object or unparseable payload is logged and dropped, leaving an empty object.
     */
    protected JsonObject getFieldValues() {
        JsonObject rv = null;

        if (getIntent().hasExtra(ARG_FIELD_JSON)) {
            String fieldJson = getIntent().getStringExtra(ARG_FIELD_JSON);

            if (fieldJson != null) {
                try {
                    Gson gson = new Gson();
                    // Example: the payload "[1]" parses to an array, so it is logged and ignored
                    // and rv stays null, which gives an empty object below.
                    JsonElement elem = gson.fromJson(fieldJson, JsonElement.class);
                    if (elem.isJsonObject()) {
                        rv = elem.getAsJsonObject();
                    } else {
                        Log.e(mConfig.getTag(), "Unexpected field json: " + fieldJson + "; ignoring");
                    }
                } catch (Exception e) {
                    Log.e(mConfig.getTag(), "Error parsing DocumentPropertiesActivity ARG_FIELD_JSON values: " + fieldJson, e);
                }
            }
        }
        if (rv == null) {
            rv = new JsonObject();
        }
        // Because document metadata is written last, intent {"LOAD-NUMBER":"A"} with a document
        // load number "B" yields "B".
        rv = getMetadata(mDocument, rv);
        return rv;
    }

    /**
     * Does nothing without ARG_FORM_CODE, which leaves no form and Next disabled. Custom metadata
     * from ARG_CUSTOM is saved onto the document first. The task fragment is created once and
     * refreshed on later calls, and its callbacks drive the rest.
     */
    protected void loadMetadataForm(JsonObject values) {
        if (getIntent().hasExtra(ARG_FORM_CODE)) {
            mFormCode = getIntent().getStringExtra(ARG_FORM_CODE);
            if (getIntent().hasExtra(ARG_CUSTOM)) {
                Bundle customMetadataBundle = getIntent().getBundleExtra(ARG_CUSTOM);
                ScanFlowHelper.saveToCustom(mDocument, customMetadataBundle);
            }
            mFieldValues = values;

            // The task fragment is looked up by tag so that one already held by the fragment
            // manager is refreshed instead of a second one being added.
            if (getTaskFragment() == null) {
                LoadFormVersionTaskFragment fragment = LoadFormVersionTaskFragment
                        .newInstance(mFormCode);
                getSupportFragmentManager().beginTransaction()
                        .add(fragment, TAG_TASK_FRAGMENT).commit();
            } else {
                getTaskFragment().refresh();
            }
        }
    }

    @Override
    protected void onResume() {
        // Only loads when no form is shown yet and no batch form load is under way. Returning
        // from the page list keeps the existing form and just clears the overlays.
        if (mBatchFormPending) {
            mBatchFormPending = false;
        } else if (mFormFragment == null) {
            loadMetadataForm(getFieldValues());
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This slide direction is the reverse of the one used when the page list opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;

        switch (item.getItemId()) {
            // The action bar's Up button acts like the back key, including the back animation.
            case android.R.id.home:
                onBackPressed();
                rv = true;
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }

        return rv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes from the page list: RESULT_OK ends this screen; RESULT_BATCH starts the next document
        // of a batch; RESULT_CANCELED replaces the current document but keeps the form.
        if (requestCode == REQUEST_PAGE_LIST) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == PageListActivity.RESULT_BATCH) {
                // RESULT_BATCH expects result data carrying ARG_FIELD_VALUE_JSON. Those values are
                // carried into the fresh document's form through the batch control.
                mDocument = ((Application) getApplication()).createCurrentDocument();
                // The batch control comes from this screen's own intent; fillInPageListIntent also
                // forwards it to the page list.
                BatchScanControl batchControl = getIntent().getParcelableExtra(ARG_BATCH);
                String resultValueJson = data.getStringExtra("ARG_FIELD_VALUE_JSON");
                JsonObject result = ScanFlowHelper.transferForBatch(batchControl, resultValueJson);
                // The old form is removed and the field cleared so addFormFragment adds the new
                // form; mBatchFormPending stops the next onResume from loading the intent values.
                if (mFormFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(mFormFragment).commit();
                    mFormFragment = null;
                }
                loadMetadataForm(result);
                mBatchFormPending = true;
            } else if (resultCode == RESULT_CANCELED) {
                // The form fragment and mFieldValues are kept, so the next onResume only hides the
                // overlays. The new document receives metadata when the form is validated again.
                mDocument = ((Application) getApplication()).createCurrentDocument();
            }
        }
    }

    /**
     * The button is disabled at once so repeated taps do nothing; onValidated enables it again.
     * The form first recomputes which fields are visible, and only after that completes does it
     * validate, with the outcome arriving in onValidated.
     */
    public void onNextClick(View v) {
        v.setEnabled(false);
        final FormFragment fragment = getFragment();
        if (fragment != null) {
            fragment.determineAndToggleVisibility(new FormFragment.IVisibilityComputationCallbacks() {
                @Override
                public void onComplete() {
                    fragment.validate();
                }
            });
        }
    }

    protected FormFragment getFragment() {
        return mFormFragment;
    }

    protected LoadFormVersionTaskFragment getTaskFragment() {
        return (LoadFormVersionTaskFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    /**
     * Places the action_bar_actions layout in the action bar, aligned right and centred
     * vertically, at full bar height.
     */
    protected void initActionBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBar = inflater.inflate(R.layout.action_bar_actions, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getSupportActionBar().setCustomView(actionBar, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Fills values in place and returns the same object, skipping any document field that is null.
     * The keys are LOAD-NUMBER, BOL-NUMBER, DOC-TYPE as a JSON array, and then each custom entry
     * under its own key, so a custom key with the same name overwrites an earlier one. Example:
     * doc types ["Fuel Receipt"] become "DOC-TYPE":["Fuel Receipt"].
     */
    protected JsonObject getMetadata(Document document, JsonObject values) {
        if (document.getLoadNumber() != null) {
            values.addProperty("LOAD-NUMBER",
                    document.getLoadNumber());
        }

        if (document.getBillOfLadingNumber() != null) {
            values.addProperty("BOL-NUMBER", document.getBillOfLadingNumber());
        }

        if (document.getDocTypes() != null) {
            JsonArray arr = new JsonArray();
            for (String docType : document.getDocTypes()) {
                arr.add(new JsonPrimitive(docType));
            }
            values.add("DOC-TYPE", arr);

        }

        if (document.getCustom() != null) {
            for (Map.Entry<String, String> entry : document.getCustom().entrySet()) {
                values.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return values;
    }

    protected void toggleNext(boolean enabled) {
        View action = findViewById(R.id.action_primary);
        action.setEnabled(enabled);
    }

    /**
     * Builds a new form from mFormCode and mFieldValues and places it in the properties container
     * under TAG_FORM_FRAGMENT.
     */
    protected void addFormFragment() {
        mFormFragment = FormFragment.newInstance(mFormCode, mFieldValues);
        if (getFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.document_properties_container, mFormFragment, TAG_FORM_FRAGMENT)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.document_properties_container, mFormFragment, TAG_FORM_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onFormVersionLoaded(FormVersion fv) {
    }

    @Override
    public void onFormVersionLoadComplete(final FormVersion formVersion) {
        // Posting to a Handler defers the overlay changes and the fragment transaction to a later
        // turn of the current thread's looper, instead of running them inside the task fragment's
        // callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mProgressContainer.setVisibility(View.GONE);
                mErrorContainer.setVisibility(View.GONE);
                toggleNext(true);
                addFormFragment();
            }
        });
    }

    @Override
    public void onNoSuchFormVersion() {
        // The error panel takes the progress overlay's place, and no form is added.
        mProgressContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mFormError.setText(getString(R.string.message_unsupported_feature));
    }

    @Override
    public void onSyncFailed() {
    }

    @Override
    public void onSyncRetryLimitReached() {
        // Handled like onNoSuchFormVersion, but with the sync error message.
        mProgressContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mFormError.setText(getString(R.string.message_scan_sync_error));
    }

    /**
     * Next is re-enabled in both outcomes. On success the form values are set on the document,
     * which is saved and written as JSON before the page list starts. The same values also reach
     * the page list as ARG_FIELD_VALUE_JSON.
     */
    @Override
    public void onValidated(boolean valid) {
        toggleNext(true);
        setSupportProgressBarIndeterminateVisibility(false);
        if (valid) {
            JsonObject values = getFragment().getValues();
            ScanFlowHelper.setMetadata(mDocument, values);
            mDocument.save(false);
            mDocument.saveJson();
            LOG.info("DOCUMENT-UPLOAD - Document validated: " + mDocument.toString());
            Intent intent = new Intent(this, PageListActivity.class);
            fillInPageListIntent(values, intent);
            startActivityForResult(intent, REQUEST_PAGE_LIST);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Toast.makeText(this, getString(R.string.message_fix_invalid_items),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies this screen's flags onto the page-list intent. ARG_PASSTHRU is added only when the
     * document has no pages yet.
     */
    protected void fillInPageListIntent(JsonObject value, Intent intent) {

        intent.putExtra("ARG_LIBRARY", true);
        intent.putExtra("ARG_STARTED_FROM_DOC_PROPS", true);
        if (getIntent().hasExtra(ARG_LOAD_ID)) {
            intent.putExtra(ARG_LOAD_ID, getIntent().getStringExtra(ARG_LOAD_ID));
        }

        if (mDocument.getPages().size() == 0) {
            intent.putExtra("ARG_PASSTHRU", true);
        }

        if (getIntent().hasExtra(ARG_PHOTOGRAPH_MODE)) // Simple boolean, it's
                                                       // there or not
            intent.putExtra(ARG_PHOTOGRAPH_MODE,
                    getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));

        // With ARG_USE_FORM_SCAN_TYPE, a SCAN-MODE custom value overrides the photograph flag
        // copied above. For example, SCAN-MODE "SCAN" gives false even if the intent said true;
        // only "PHOTOGRAPH" gives true.
        if (getIntent().hasExtra(ARG_USE_FORM_SCAN_TYPE)) {
            if (mDocument.getCustom().containsKey("SCAN-MODE")) {
                intent.putExtra(ARG_PHOTOGRAPH_MODE, mDocument.getCustom().get("SCAN-MODE")
                        .toString().equals(VALUE_PHOTOGRAPH));
            } else {
                intent.putExtra(ARG_PHOTOGRAPH_MODE,
                        getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));

            }
        }
        if (getIntent().hasExtra(ARG_BATCH))
            intent.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));

        // The form code is forwarded even when absent, in which case the extra is null.
        intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
        intent.putExtra("ARG_FIELD_VALUE_JSON", new Gson().toJson(value));
    }
}
