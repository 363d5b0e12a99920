/*
 * Lets the user tie the current scanned document either to a load picked from a dialog list or to
 * some other load number, then saves the document and opens the page list. A loader from the load
 * manager supplies the dialog's list, and the dialog radio and load number stay disabled until it
 * returns a non-empty result. The two radio buttons are kept mutually exclusive by their
 * listeners, and each change re-evaluates whether the primary action is enabled. The picked load
 * is kept across recreation through the saved instance state.
 */
package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.loads.BriefLoadListAdapter;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ScanActivity extends InjectingActionBarDrawerActivity implements LoaderManager.LoaderCallbacks<LoadManager.LoaderResult> {

  /**
   * Document under construction; onNextClick writes the picked load number into it and saves it
   * before leaving.
   */
  @Inject @Named("current") protected Document mDocument;
  
  @Inject protected LoadManager mLoadManager;
  @Inject protected IConfig mConfig;

  /**
   * One builder is reused for every picker; its list adapter is attached only in onLoadFinished,
   * which is why pickLoad checks for loaded data first.
   */
  protected AlertDialog.Builder mDialog;
  protected RadioButton mDialogRadio;
  protected RadioButton mOtherRadio;
  protected View mDialogLoad;
  protected TextView mDialogLoadNumber;
  protected TextView mDialogShipper;
  protected TextView mDialogConsignee;
  protected View mDialogShipperConsignee;

  /**
   * Stays null until the loader delivers a non-empty list, so a null here means the picker must
   * not open.
   */
  protected List<Load> mLoads = null;
  protected BriefLoadListAdapter mAdapter = null;
  /**
   * Load picked in the dialog; null means nothing is picked, and checking the other radio resets
   * it to null.
   */
  protected Load mLoad;
  
  protected static final String KEY_LOAD  =  "KEY_LOAD";
  protected static final int LOAD_LOADER_ID = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_scan);
    
    mDialogRadio = (RadioButton) findViewById(R.id.radio_dialog_load_number);
    mOtherRadio = (RadioButton) findViewById(R.id.radio_other_load_number);
    mDialogLoadNumber = (TextView) findViewById(R.id.dialog_load_number);
    mDialogShipper = (TextView) findViewById(R.id.label_dialog_shipper);
    mDialogConsignee = (TextView) findViewById(R.id.label_dialog_consignee);    
    mDialogShipperConsignee = findViewById(R.id.layout_dialog_shipper_consingee);
    mDialogLoad = findViewById(R.id.layout_dialog_load);
    
    // setDialogSelection dereferences the load, so the saved value must be present and non-null,
    // since onSaveInstanceState may store a null.
    if (savedInstanceState != null && 
        savedInstanceState.containsKey(KEY_LOAD) &&
        savedInstanceState.getParcelable(KEY_LOAD) != null) {
      mLoad = savedInstanceState.getParcelable(KEY_LOAD);
      setDialogSelection(mLoad);
    }
    
    mDialogRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row click handler checks this radio even while it is disabled before loads arrive;
        // this branch unchecks it again so no selection exists without data.
        if (!mDialogRadio.isEnabled()) {
          mDialogRadio.setChecked(false);
        } else {
          // Keeps the pair exclusive: unchecking this radio, for example after a cancelled pick,
          // checks the other radio, whose listener then clears mLoad and the shown selection.
          mOtherRadio.setChecked(!isChecked);
          toggleNext();  
        }
      }
    });
    
    mOtherRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check clears the selection; an uncheck, caused by the dialog radio becoming
        // checked, just refreshes the primary action.
        if (isChecked) {
          mDialogRadio.setChecked(false);
          mLoad = null;
          clearDialogSelection();
        }
        toggleNext();
      }
    });
    
    mDialogLoad.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checking first lets the radio listener update the pair before the picker opens; pickLoad
        // ignores its View argument.
        mDialogRadio.setChecked(true);
        pickLoad(mDialogRadio);
      }
    });
    
    mDialog = new AlertDialog.Builder(this);
    mDialog.setTitle("Select a load");
    // An earlier pick survives Cancel; the radio is reverted only when no load was ever chosen.
    mDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mLoad == null) {
          mDialogRadio.setChecked(false);
          toggleNext();          
        }
      }
    });
    // Back press or an outside tap dismisses without the Cancel button, so the same revert is
    // repeated here.
    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {   
        if (mLoad == null) {
          mDialogRadio.setChecked(false);
          toggleNext();
        }           
      }
    });
    
    // Both stay disabled until onLoadFinished receives a non-empty list of loads.
    mDialogRadio.setEnabled(false);
    mDialogLoadNumber.setEnabled(false);
    // restartLoader requests a fresh load on every creation, including recreation; the spinner
    // shown here is hidden in onLoadFinished.
    refresh();

    // Drawer setup runs only on first creation, not when the activity is recreated.
    if (savedInstanceState == null) {
      setupNavigationDrawer();
    }

    initActionBar();
    toggleNext();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(KEY_LOAD, mLoad);
  }
  
  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mLoadManager.synchronize();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Whatever the page list returns, the activity relaunches itself and finishes, so the screen
    // starts over with no selection.
    Intent intent = new Intent(this, ScanActivity.class);
    startActivity(intent);
    finish();
  }

  public void onNextClick(View v) {
    // Disabled at once so repeated taps do not start the page list twice; it is re-enabled only
    // when no load has been picked yet.
    v.setEnabled(false);

    // With the other radio checked the document keeps whatever load number it already had.
    if (mDialogRadio.isChecked()) {
      if (mLoad == null) {
        v.setEnabled(true);
        return;
      } else {
        mDocument.setLoadNumber(mLoad.getOrderNumber());
        ((Application) getApplication()).setLastLoadId(mLoad.getId());
      }
    }

    mDocument.save();

    Intent intent = new Intent(this, PageListActivity.class);

    // ARG_PASSTHRU is sent only while the document has no pages.
    if (mDocument.getPages().size() == 0) {
      intent.putExtra("ARG_PASSTHRU", true);
    }
    
    intent.putExtra("ARG_LIBRARY", true);

    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void pickLoad(View v) {
    // Opens nothing until the loader has produced a non-empty list and the adapter exists.
    if (mLoads != null && mAdapter != null && !mLoads.isEmpty()) {
      mDialog.show();
    }
  }

  protected void initActionBar() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View actionBar = inflater.inflate(R.layout.action_bar_actions, null);

    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    getSupportActionBar().setCustomView(actionBar, params);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
  }

  /**
   * Next is allowed once either radio is checked, even before a load is actually picked;
   * onNextClick handles that case.
   */
  protected boolean validate() {
    return mDialogRadio.isChecked() || mOtherRadio.isChecked();
  }

  protected void refresh() {
    setSupportProgressBarIndeterminateVisibility(true);
    getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, this);
  }

  /**
   * Switches the row and number heights to wrap content so the shipper and consignee lines fit,
   * and hides whichever of the two the load lacks.
   */
  protected void setDialogSelection(Load load) {
    mDialogLoad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    mDialogLoadNumber.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    mDialogLoadNumber.setText(load.getOrderNumber());
    
    if (load.getShipper() != null) {
      mDialogShipper.setText(load.getShipper().getCityState());
      mDialogShipper.setVisibility(View.VISIBLE);
    } else {
      mDialogShipper.setVisibility(View.GONE);
    }

    if(load.getConsignee() != null) {
      mDialogConsignee.setText(load.getConsignee().getCityState());
      mDialogConsignee.setVisibility(View.VISIBLE);
    } else {
      mDialogConsignee.setVisibility(View.GONE);
    }
    mDialogShipperConsignee.setVisibility(View.VISIBLE);
  }

  /**
   * Reverses setDialogSelection: match-parent heights, the prompt text, and the shipper and
   * consignee block hidden.
   */
  protected void clearDialogSelection() {
    mDialogLoad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    mDialogLoadNumber.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    mDialogLoadNumber.setText(getResources().getString(R.string.prompt_select_load));
    mDialogShipperConsignee.setVisibility(View.GONE);
  }

  protected void toggleNext() {
    findViewById(R.id.action_primary).setEnabled(validate());
  }

  @Override
  public Loader<LoadManager.LoaderResult> onCreateLoader(int id, Bundle args) {
    Log.d(mConfig.getTag(), "Initialized ScanActivity loader");    
    return mLoadManager.createLoader(this, true);
  }

  @Override
  public void onLoaderReset(Loader<LoadManager.LoaderResult> loader) {
    // Do nothing.
  }

  @Override
  public void onLoadFinished(Loader<LoadManager.LoaderResult> loader, LoadManager.LoaderResult data) {
    Log.d(mConfig.getTag(), "ScanActivity loader finished; data="+data.getLoads());
    // A null or empty result leaves the radio disabled and any earlier list in place, but the
    // spinner is hidden in every case.
    if (data.getLoads() != null && !data.getLoads().isEmpty()) {
      mLoadManager.setLoads(data.getLoads());
      mLoads = data.getLoads();
      mAdapter = new BriefLoadListAdapter(this, mLoads);
      // Tapping a list item stores that load and shows it; AlertDialog list items dismiss the
      // dialog themselves, so the cancel handlers are not reached.
      mDialog.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          mLoad = mAdapter.getItem(which);
          setDialogSelection(mLoad);
        }
      });
      mDialogRadio.setEnabled(true);
      mDialogLoadNumber.setEnabled(true);
    }
    
    setSupportProgressBarIndeterminateVisibility(false);
  }
}
