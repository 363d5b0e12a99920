/*
 * Shows the line items of one LineItem in a vertical list with dividers. newInstance stores the
 * item in the fragment arguments, onCreate reads it back, and onCreateView builds the RecyclerView
 * and calls refresh. refresh attaches a PaycheckDetailAdapter whose selection opens another
 * PaycheckDetailActivity for the chosen child. refresh uses the injected mConfig for its log tag.
 */
package com.tordevio.app.payroll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class PaycheckDetailFragment extends InjectingFragment {

  public static PaycheckDetailFragment newInstance(LineItem detail) {
    PaycheckDetailFragment fragment = new PaycheckDetailFragment();
    Bundle arguments = new Bundle();
    // A null item leaves the bundle empty, so onCreate reads null and refresh shows nothing.
    if (detail != null) {
      arguments.putParcelable(PaycheckDetailActivity.ARG_DETAIL, detail);
    }
    fragment.setArguments(arguments);
    return fragment;
  }

  @Inject protected PayrollManager mPayrollManager;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  protected View mRootView;
  protected RecyclerView mRecyclerView;
  protected LineItem mDetail;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mDetail = getArguments().getParcelable(PaycheckDetailActivity.ARG_DETAIL);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_paycheck_detail, container, false);
    mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.line_item_list);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.addItemDecoration(
        new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    // refresh sets the adapter on mRecyclerView, so it has to run here, after the list view
    // exists.
    refresh();

    return mRootView;
  }

  public void refresh() {
    // With no item, or an item without a child list, no adapter is set and the list stays empty;
    // only the second case is logged.
    if (mDetail != null) {
      if (mDetail.getLineItems() != null) {
        Log.d(mConfig.getTag(), "LineItems: " + mDetail.getLineItems().size());
        mRecyclerView.setAdapter(
            new PaycheckDetailAdapter(mDetail.getLineItems(), new LineItemSelectionListener() {
          @Override
          public void onItemSelected(LineItem item) {
            launchDetails(item);
          }
        }));
      } else {
        Log.d(mConfig.getTag(), "No line items found for paycheck");
      }
    }
  }

  /**
   * Each drill-down starts a new detail activity for the chosen item, so back returns one level
   * up. The screen slides in from the left, matching the slide-out-right played on back.
   */
  private void launchDetails(LineItem item) {
    Intent intent = new Intent(getActivity(), PaycheckDetailActivity.class);
    intent.putExtra(PaycheckDetailActivity.ARG_DETAIL, item);
    Analytics.logEvent(Analytics.PayrollEvent.PAYROLL_DETAIL_DETAIL);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public interface LineItemSelectionListener {
    void onItemSelected(LineItem item);
  }
}
