/*
 * Runs the crop step for the current document's incomplete page, then stores the crop, uploads the
 * document and moves the user to the next screen. In photograph mode no crop fragment or action
 * bar is set up, and the crop finishes at once with bounds covering the whole image. Otherwise an
 * ImageCropFragment is added under a tag, so it can be found again after recreation, and the user
 * confirms through onNextClick. Both paths end in finishCrop. It frees the fragment's preview
 * bitmap, sets the bounds on the incomplete page, completes and uploads the page, then chooses the
 * next screen.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.R;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IntentHelper;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import javax.inject.Inject;
import javax.inject.Named;

public class ImageCropActivity extends InjectingActionBarActivity {
  public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
  public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
  public static final String ARG_BATCH = "ARG_BATCH";
  public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
  public static final String ARG_FORM_CODE = "ARG_FORM_CODE";

  protected static final String TAG_CROP_FRAGMENT = "TAG_CROP_FRAGMENT";

  @Inject
  @Named("current")
  protected Document mDocument;

  @Inject
  protected DocumentManager mDocumentManager;

  protected ImageCropFragment mFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_crop);

    if (getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false)) {
      // if we're in photograph mode, skip the crop step completely
      CropBounds bounds = CropBounds.fromIntArray(new int[] { 0, 0, 1, 0, 1, 1, 0, 1 }, 1, 1);
      // No fragment exists yet on this path, so recycleBitmap inside finishCrop finds nothing to
      // free.
      finishCrop(bounds);
    } else {
      // After recreation the fragment manager restores the tagged fragment itself, so a new one is
      // added only when none is found. In that case mFragment stays null, which is why other
      // methods go through getFragment().
      if (getFragment() == null) {
        mFragment = new ImageCropFragment();
        getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.container, mFragment, TAG_CROP_FRAGMENT)
          .commit();
      }

      initActionBar();
    }
  }

  public void initActionBar() {
    View v = LayoutInflater.from(this).inflate(R.layout.action_bar_actions, null);
    // The custom view fills the action bar's height and sits on the right, vertically centred.
    ActionBar.LayoutParams p = new ActionBar.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
      Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    getSupportActionBar().setCustomView(v, p);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    removeActionBarSpace();
  }

  protected ImageCropFragment getFragment() {
    return (ImageCropFragment)getSupportFragmentManager().findFragmentByTag(TAG_CROP_FRAGMENT);
  }

  protected void recycleBitmap() {
    if (getFragment() != null) {
      getFragment().recycleBitmap();
    }
  }

  protected boolean isStartedFromDocProps() {
    return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
  }

  /**
   * Every route out of the crop step passes through here, so the bitmap release, page completion
   * and upload happen once per crop.
   */
  protected void finishCrop(CropBounds bounds) {
    recycleBitmap();
    // The bounds are written to the page returned by getIncompletePage(), so this has to run
    // before completePage() turns that page into a completed one.
    mDocument.getIncompletePage().setCropBounds(bounds);
    mDocument.completePage();

    // save the completed page
    mDocumentManager.upload(mDocument);

    if (mDocument.getRescanRequestId() != null) {
      Intent intent = new Intent(this, RescanRequestDetailActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("ARG_RESTART_PAGE_LIST", true);
      intent.putExtra("ARG_RESCAN_REQUEST_ID", mDocument.getRescanRequestId());
      startActivity(intent);
    } else if (mDocument.getTodoHandle() != null) {
      Intent intent = new Intent(this, TodoListActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("ARG_RESTART_PAGE_LIST", true);
      startActivity(intent);
    } else if (isStartedFromDocProps()) {
      Intent i = new Intent(this, DocumentPropertiesActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("ARG_RESTART_PAGE_LIST", true);
      i.putExtra("ARG_FIELD_JSON", getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
      i.putExtra("ARG_BATCH", (Parcelable)getIntent().getParcelableExtra(ARG_BATCH));
      i.putExtra("ARG_FORM_CODE", getIntent().getStringExtra(ARG_FORM_CODE));
      i.putExtra("ARG_PHOTOGRAPH_MODE", getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
      startActivity(i);
    } else {
      Intent intent = new Intent(this, PageListActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Batch, field JSON, photograph-mode and form-code extras are forwarded only when a batch
      // was passed in. The form code additionally needs to be present itself.
      if (getIntent().hasExtra(ARG_BATCH)) {
        IntentHelper.dumpExtras("eleos.ImageCropActivity", getIntent());
        intent.putExtra("ARG_BATCH", (Parcelable)getIntent().getParcelableExtra(ARG_BATCH));
        getIntent().getStringExtra(ARG_FIELD_VALUE_JSON);
        intent.putExtra("ARG_FIELD_VALUE_JSON", getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
        intent.putExtra("ARG_PHOTOGRAPH_MODE", getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
        if (getIntent().hasExtra(ARG_FORM_CODE)) {
          intent.putExtra("ARG_FORM_CODE", getIntent().getStringExtra(ARG_FORM_CODE));
        }
      }
      startActivity(intent);
    }
    // The slide-left transition applies to whichever destination was started above.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void onNextClick(View view) {
    // Disabling the button stops a second tap from running finishCrop again, which would complete
    // and upload a second time.
    view.setEnabled(false);
    CropBounds bounds = getFragment().getCropBounds();
    finishCrop(bounds);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    // The preview bitmap is freed after leaving, because going back means this crop is abandoned.
    recycleBitmap();
  }
}
