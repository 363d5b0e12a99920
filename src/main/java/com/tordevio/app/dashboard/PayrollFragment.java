/*
 * Renders a dashboard card whose payroll summary is read from the dashboard item's
 * "payroll-summary" JSON array. onCreateView inflates the card, caches its progress, list, empty,
 * error, divider and footer views, and then calls showPayItems. showPayItems parses the array
 * through getPayrollSummary and shows one of three states: an error, an empty message, or one
 * label/value row per LineItem. Only one state view is visible at a time, and the footer stays
 * hidden in every state. Tapping the payroll area opens PaycheckListActivity with the card's
 * header as the title.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.DashboardItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PayrollFragment extends DashboardFragment {

  @Inject protected PayrollManager mPayrollManager;
  @Inject protected ImageLoader mImageLoader;
  protected ProgressBar mProgress;
  protected View mPayrollView;
  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mFooter;
  protected View mDivider;
  protected LayoutInflater mInflater;

  /**
   * Null when the "payroll-summary" property is absent and empty when the array has no entries;
   * showPayItems reassigns it on each view creation.
   */
  protected List<LineItem> mPaychecks;

  public PayrollFragment() {
  }

  /**
   * Stores the item under "ARG_DASHBOARD_ITEM", so a recreated fragment gets it back through the
   * public no-argument constructor.
   */
  public static PayrollFragment newInstance(DashboardItem item) {
    PayrollFragment fragment = new PayrollFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance and its fields across configuration changes, but the views are rebuilt,
    // so onCreateView reassigns every cached view reference.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_payroll, container, false);
    setRootView(rootView);
    updateHeader(rootView);
    mInflater = inflater;
    mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    mPayrollView = rootView.findViewById(R.id.payroll_layout);
    mEmptyMessage = rootView.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = rootView.findViewById(R.id.layout_error);
    mDivider = rootView.findViewById(R.id.divider);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
    // This must run after all the findViewById lookups, because every state method touches each
    // cached view.
    showPayItems();

    mPayrollView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewPayroll();
      }
    });
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  protected void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mPayrollView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
    toggleFooter(false);
  }

  /**
   * Leaves the footer untouched, so each caller sets the footer itself.
   */
  protected void showPayroll() {
    mProgress.setVisibility(View.GONE);
    mPayrollView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
  }

  protected void showEmptyInboxMessage() {
    mProgress.setVisibility(View.GONE);
    mPayrollView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);
    toggleFooter(false);
  }

  protected void showErrorMessage() {
    mProgress.setVisibility(View.GONE);
    mPayrollView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);
    toggleFooter(false);
  }

  /**
   * Divider and footer always change together, so neither shows without the other.
   */
  protected void toggleFooter(boolean visible) {
    if (visible) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
  }

  public void viewPayroll() {
    Intent intent = new Intent(getActivity(), PaycheckListActivity.class);
    // The card header becomes the paycheck list title.
    intent.putExtra("ARG_PAYROLL_TITLE", mDashboardItem.getHeader());
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_PAYROLL_LIST);
    getActivity().startActivity(intent);
    // Called after startActivity so the slide animation applies to that transition.
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /**
   * The choice is made on the parsed result: a missing property gives null and the error view, []
   * gives the empty message, and two entries give two rows.
   */
  protected void showPayItems() {
    mPaychecks = getPayrollSummary();
    if (mPaychecks == null) {
      showErrorMessage();
    }
    else if (mPaychecks.size() > 0) {
      toggleFooter(false);
      showItems();
    } else {
      showEmptyInboxMessage();
    }
  }

  private void showItems() {
    showPayroll();

    LinearLayout container = (LinearLayout) mPayrollView.findViewById(R.id.payroll_container);
    // Clears earlier rows so that a repeated call replaces them instead of appending.
    container.removeAllViews();

    for (LineItem item : mPaychecks) {
      // Inflating with attachToRoot false applies the container's layout params without adding the
      // row; addView adds it once both texts are set.
      ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.dashboard_payroll_item, container, false);

      TextView label = (TextView) view.findViewById(R.id.item_label);
      label.setText(PaycheckHelper.formatLabel(item));
      TextView value = (TextView) view.findViewById(R.id.item_value);
      value.setText(PaycheckHelper.formatValue(item));
      container.addView(view);
    }
  }

  public List<LineItem> getPayrollSummary() {
    List<LineItem> summary = null;
    // Both the properties object and the key must be present, otherwise this returns null rather
    // than an empty list.
    if (mDashboardItem.getProperties() != null && mDashboardItem.getProperties().get("payroll-summary") != null) {
      summary = new ArrayList<LineItem>();

      JsonArray array = mDashboardItem.getProperties().getAsJsonArray("payroll-summary");
      // Each element is converted on its own with the Gson that LineItem configures. A non-object
      // element makes the JsonObject cast throw ClassCastException.
      Gson gson = LineItem.createGson();
      for (JsonElement elem : array) {
        JsonObject object = (JsonObject) elem;
        LineItem item = gson.fromJson(elem, LineItem.class);
        summary.add(item);
      }
    }
    return summary;
  }
}
