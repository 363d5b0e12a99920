/*
 * Shows paychecks in a recycler view whose empty and progress views come from the inflated layout,
 * and takes its data and error state from the hosting activity through setPaychecks and setFailed.
 * The first non-null list creates a PaycheckAdapter that later lists reuse, and a null list
 * removes the adapter. Tapping a row opens PaycheckDetailActivity. Both setters use mRecyclerView,
 * so they rely on onCreateView having run.
 */
package com.tordevio.app.payroll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.EnhancedRecyclerView;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaycheckListFragment extends InjectingFragment {
  protected EnhancedRecyclerView mRecyclerView;
  protected List<LineItem> mPaychecks;

  @Inject protected PayrollManager mPayrollManager;
  @Inject protected IConfig mConfig;

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_paycheck_list, container, false);
    mRecyclerView = (EnhancedRecyclerView)v.findViewById(R.id.paycheck_list);

    // Set the LayoutManager.
    final Context c = v.getContext();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(c));

    // Set the DividerItemDecoration.
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

    // Set the views.
    mRecyclerView.setEmptyView(v.findViewById(R.id.layout_empty_paychecks));
    mRecyclerView.setProgressView(v.findViewById(R.id.layout_progress));

    return v;
  }

  public interface PaycheckSelectionListener {
    public void onPaycheckSelected(LineItem li);
  }

  /**
   * mPaychecks is kept so that setFailed can tell whether there are rows to put an error header
   * above. A synced call clears any header message, while an unsynced one leaves an earlier header
   * in place.
   */
  public void setPaychecks(List<LineItem> paychecks, boolean synced) {
    mPaychecks = paychecks;

    if (paychecks != null) {
      if (mRecyclerView.getAdapter() == null) {
        mRecyclerView.setAdapter(new PaycheckAdapter(paychecks, new PaycheckSelectionListener() {

          @Override
          public void onPaycheckSelected(LineItem li) {
            launchDetails(li);
          }

        }));
      } else {
        ((PaycheckAdapter) mRecyclerView.getAdapter()).setPaychecks(paychecks);
      }

      // Reset the header message.
      if (synced) {
        ((PaycheckAdapter) mRecyclerView.getAdapter()).setHeaderMessage(null);
      }

    } else {
      mRecyclerView.setAdapter(null);
    }
  }

  private void launchDetails(LineItem li) {
    final Intent intent = new Intent(getActivity(), PaycheckDetailActivity.class);
    // The item travels as an Intent extra, so LineItem must be Serializable or Parcelable for this
    // overload to compile.
    intent.putExtra("ARG_DETAIL", li);

    Analytics.logEvent(Analytics.PayrollEvent.PAYROLL_LIST_DETAIL);
    getActivity().startActivity(intent);
    // The transition override has to follow startActivity to apply to this launch.
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /**
   * On failure with rows present, the error goes into the adapter's header so the list stays
   * visible. With no rows, it goes into the empty-view label and the list is replaced by an empty
   * one, passed as synced so no stale header remains. Passing false restores the default empty
   * message.
   */
  public void setFailed(boolean value) {
    final TextView tv = (TextView)mRecyclerView.getEmptyView().findViewById(R.id.label_empty_paychecks);
    if (value) {
      // The error text is formatted with PayrollManager's last sync value.
      final String message = getResources().getString(R.string.message_payroll_sync_error,
          mPayrollManager.getLastSynced());

      if (mPaychecks != null && !mPaychecks.isEmpty() && mRecyclerView.getAdapter()!= null) {
        // Set the local header message in the adapter.
        Log.d("eleos", "setHeaderMessage: " + message);
        ((PaycheckAdapter) mRecyclerView.getAdapter()).setHeaderMessage(message);

      } else {
        // Set the general empty message and remove the paychecks.
        tv.setText(message);
        setPaychecks(new ArrayList<LineItem>(), true);
      }

    } else {
      tv.setText(getResources().getString(R.string.message_empty_paychecks));
    }
  }

}
