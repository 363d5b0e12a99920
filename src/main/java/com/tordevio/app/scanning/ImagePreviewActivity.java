/*
 * Hosts a PageImageFragment for the incomplete page's image and gates the move to
 * ImageCropActivity behind an optional quality check. The fragment is added once under a tag, and
 * only if the document has an incomplete page. The rotate button is enabled only when the fragment
 * reports a loaded image through onImageLoaded, and it is disabled after each rotation until the
 * next report. When the user continues, showCropScreen writes the fragment's image set, which may
 * now be rotated, back to the page. It then forwards this screen's intent extras under the same
 * keys that ImageCropActivity reads.
 */
package com.tordevio.app.scanning;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Shows the captured page image. The user can either retry the photograph,
 * or continue to the crop step.
 *
 */
public class ImagePreviewActivity extends InjectingActionBarActivity
     implements PageImageFragment.OnFragmentInteractionListener {
  public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
  public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
  public static final String ARG_BATCH = "ARG_BATCH";
  public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
  public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
  public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";

  @Inject
  protected IConfig mConfig;

  @Inject
  @Named("current")
  protected Document mDocument;

  protected Button mRotateButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_preview);

    // A restored fragment is found by tag, so one is created only on first creation. Without an
    // incomplete page no fragment is added.
    if (getFragment() == null && mDocument.getIncompletePage() != null) {
      PageImageFragment pif = PageImageFragment.newInstance(
        mDocument.getIncompletePage().getImageSet(),
        ! isPhotograph());

      getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.layout_image, pif, TAG_PAGE_IMAGE_FRAGMENT)
        .commit();
    }

    mRotateButton = (Button)findViewById(R.id.button_rotate);
    // Stays disabled until the fragment calls onImageLoaded.
    mRotateButton.setEnabled(false);
    mRotateButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        PageImageFragment pif = getFragment();
        pif.rotateImageCW();

        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PREVIEW_ROTATE);

        // Disabled after each rotation until the fragment calls onImageLoaded again.
        mRotateButton.setEnabled(false);
      }
    });

    initActionBar();
  }

  protected boolean isPhotograph() {
    return getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
  }

  protected boolean isStartedFromDocProps() {
    return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onNextClick disables the view that calls it. Re-enabling the primary action here restores it
    // when the user returns to this screen, for example by going back from the crop step.
    Button next = (Button)findViewById(R.id.action_primary);
    if (next != null) {
      next.setEnabled(true);
    }
  }

  public void initActionBar() {
    View v = LayoutInflater.from(this).inflate(R.layout.action_bar_actions, null);
    ActionBar.LayoutParams p = new ActionBar.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
      Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    getSupportActionBar().setCustomView(v, p);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    removeActionBarSpace();
  }

  protected void showCropScreen() {
    // ImageCropFragment reads the image set from the incomplete page, so the rotated set must be
    // stored there before the crop screen starts.
    mDocument.getIncompletePage().setImageSet(getFragment().getImageSet());

    Intent cropIntent = new Intent(this, ImageCropActivity.class);
    // These keys have the same values as ImageCropActivity's constants, so that activity reads
    // every extra unchanged, including null ones that were absent here.
    cropIntent.putExtra(ARG_PHOTOGRAPH_MODE, isPhotograph());
    cropIntent.putExtra(ARG_STARTED_FROM_DOC_PROPS, isStartedFromDocProps());
    cropIntent.putExtra(ARG_BATCH, (Parcelable)getIntent().getParcelableExtra(ARG_BATCH));
    cropIntent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
    cropIntent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
    startActivity(cropIntent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /**
   * The button stays disabled while a dialog is up. Choosing to continue leads to the crop screen,
   * choosing to rescan goes back, and cancelling re-enables the button.
   */
  public void onNextClick(View view) {
    view.setEnabled(false);

    final DialogInterface.OnClickListener rescan = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int button) {
          // user error, rescan
          onBackPressed();
        }
    };

    final DialogInterface.OnClickListener next = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int button) {
          // document is okay, continue
          showCropScreen();
        }
    };

    final View nextButton = view;
    final DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogInterface) {
          // dialog dismissed without a choice, allow next again
          nextButton.setEnabled(true);
        }
    };

    // Bad quality is checked before low quality, so an image reported as both gets the bad-quality
    // dialog. In both dialogs the positive button rescans and the negative button continues.
    if (getFragment().isQualityDialogEnabled()) {
      if (getFragment().isBadQuality()) {
        SimpleAlert.getBuilder(this,
                getString(R.string.title_image_quality_dialog),
                getString(R.string.message_image_quality_dialog_bad))
            .setPositiveButton(R.string.rescan_image_quality_dialog_bad, rescan)
            .setNegativeButton(R.string.confirm_image_quality_dialog_bad, next)
            .setCancelable(true)
            .setOnCancelListener(cancel)
            .create().show();
      } else if (getFragment().isLowQuality()) {
        SimpleAlert.getBuilder(this,
                getString(R.string.title_image_quality_dialog),
                getString(R.string.message_image_quality_dialog_marginal))
            .setPositiveButton(R.string.rescan_image_quality_dialog_marginal, rescan)
            .setNegativeButton(R.string.confirm_image_quality_dialog_marginal, next)
            .setCancelable(true)
            .setOnCancelListener(cancel)
            .create().show();
      } else {
        // good quality, continue
        showCropScreen();
      }
    } else {
      // dialog disabled; go to cropping
      showCropScreen();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  /**
   * Returns null until the tagged fragment has been added, and always when the document had no
   * incomplete page at creation.
   */
  protected PageImageFragment getFragment() {
    FragmentManager fm = getSupportFragmentManager();
    return (PageImageFragment)fm.findFragmentByTag(TAG_PAGE_IMAGE_FRAGMENT);
  }

  @Override
  public void onImageLoaded() {
    mRotateButton.setEnabled(true);
  }
}
