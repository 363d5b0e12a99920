/*
 * Shows a single page of the current document and lets the user rescan or delete it. The page
 * arrives as the required ARG_PAGE intent extra. Its image set feeds a PageImageFragment, which is
 * added under a tag only when none exists yet. Rescan passes the launch extras on to
 * ImageCaptureActivity and records the page number on the injected current document, and onResume
 * clears that number whenever this screen comes back.
 */
package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.tordevio.sdk.util.inject.InjectingApplication;

import javax.inject.Inject;
import javax.inject.Named;

public class PagePreviewActivity extends InjectingActionBarActivity implements
        PageImageFragment.OnFragmentInteractionListener {

    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_LIBRARY = "ARG_LIBRARY";
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
    public static final String ARG_BATCH = "ARG_BATCH";
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";

    protected static final String ARG_PAGE = "ARG_PAGE";
    public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";

    @Inject
    protected IConfig mConfig;

    /**
     * Injected from the binding named current; pages are removed from this object and rescan
     * numbers are set on it.
     */
    @Inject
    @Named ("current")
    protected Document mDocument;
    protected DocumentPage mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_preview);
        removeActionBarSpace();

        if (!getIntent().hasExtra(ARG_PAGE)) {
            throw new IllegalArgumentException("PagePreviewActivity requires an ARG_PAGE extra");
        }

        mPage = getIntent().getParcelableExtra(ARG_PAGE);
        // The unparcelled page is injected with the application's graph before its image set is
        // read.
        mPage.inject((InjectingApplication) getApplication());

        // On recreation the fragment manager restores the tagged fragment, so no second one is
        // added.
        if (getFragment() == null) {
            PageImageFragment fragment = PageImageFragment.newInstance(mPage.getImageSet());
            getSupportFragmentManager().beginTransaction().add(R.id.layout_image, fragment, TAG_PAGE_IMAGE_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any rescan number left by an earlier rescan is cleared whenever this screen comes back.
        mDocument.clearRescanPageNumber();
    }

    public void onRescanClick (View v)
    {
        Intent intent = new Intent(this, ImageCaptureActivity.class);
        // Each launch extra is passed through as is, with library defaulting to true and the other
        // flags to false; absent batch or string extras are passed on as null.
        intent.putExtra(ARG_PHOTOGRAPH_MODE, getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
        intent.putExtra(ARG_LIBRARY, getIntent().getBooleanExtra(ARG_LIBRARY, true));
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false));
        intent.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
        intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
        intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));

        // The document records which page is being rescanned just before the capture screen
        // starts.
        mDocument.setRescanPageNumber(mPage.getPageNumber());
        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PAGE_PREVIEW_RESCAN);
        startActivity(intent);
    }

    public void onDeleteClick (View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete this page?")
                .setNegativeButton("No, do not delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Choosing no only closes the dialog.
                        ;
                    }
                })
                .setPositiveButton("Yes, delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The page is removed only after confirmation, and finishing returns to
                        // the previous screen.
                        mDocument.removePage(mPage);
                        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PAGE_PREVIEW_DELETE);
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();
      // Replaces the default transition with a slide to the right.
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The action bar home button acts like back, transition included, and other items go to
        // the superclass.
        if (item.getItemId() == android.R.id.home)  {
            onBackPressed();
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    protected PageImageFragment getFragment()
    {
        return (PageImageFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAGE_IMAGE_FRAGMENT);
    }

    @Override
    public void onImageLoaded() {}

}
