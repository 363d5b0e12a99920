/*
 * Hosts the detail screen for one line item. onCreate reads the item from the launching intent,
 * titles the action bar from it, and places a PaycheckDetailFragment built from that item into the
 * container. Both the Up button and back finish the screen with a slide-out-right transition.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;

public class PaycheckDetailActivity extends InjectingActionBarMotionActivity {
  public static final String ARG_PAYCHECK_ID = "ARG_PAYCHECK_ID";
  public static final String ARG_DETAIL = "ARG_DETAIL";

  protected static final String TAG_PAYCHECK_DETAIL_FRAGMENT = "TAG_PAYCHECK_DETAIL_FRAGMENT";

  protected long mPaycheckId;
  protected String mTitle;
  protected LineItem mDetail;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_paycheck_detail);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // The paycheck id is read only when the extra is present; otherwise it keeps its default of 0.
    if (getIntent().hasExtra(ARG_PAYCHECK_ID)) {
      mPaycheckId = getIntent().getLongExtra(ARG_PAYCHECK_ID, 0L);
    }

    if (getIntent().hasExtra(ARG_DETAIL)) {
      mDetail = getIntent().getParcelableExtra(ARG_DETAIL);
      // Uses the item's details title when it has one. Otherwise it falls back to the formatted
      // label, so a DATE label shows as MM/dd/yyyy.
      if (mDetail.getDetailsTitle() != null) {
        getSupportActionBar().setTitle(mDetail.getDetailsTitle());
      } else {
        getSupportActionBar().setTitle(PaycheckHelper.formatLabel(mDetail));
      }
    }

    // This runs even without ARG_DETAIL; the fragment then gets a null item and shows no list.
    showPaycheckDetails();
  }

  protected void showPaycheckDetails() {
    PaycheckDetailFragment fragment = PaycheckDetailFragment.newInstance(mDetail);
    getSupportFragmentManager().beginTransaction().replace(R.id.paycheck_detail_container,
        fragment,
        TAG_PAYCHECK_DETAIL_FRAGMENT).commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // Up goes through onBackPressed so that it plays the same reverse slide animation as the back
    // key.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  protected PaycheckDetailFragment getFragment() {
    return (PaycheckDetailFragment) getSupportFragmentManager().findFragmentByTag(
        TAG_PAYCHECK_DETAIL_FRAGMENT);
  }
}
