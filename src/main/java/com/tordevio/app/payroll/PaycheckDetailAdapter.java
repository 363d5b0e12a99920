/*
 * Lists the child line items of one paycheck detail below a single message header: position 0 is
 * the header, and position n shows list index n-1. Each item's label is styled from its LineItem
 * style, and its value is shown only when present. A click goes to the LineItemSelectionListener
 * only when the item has details, which lets the user drill down another level.
 */
package com.tordevio.app.payroll;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

public class PaycheckDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  protected static final int TYPE_HEADER = 0;
  protected static final int TYPE_ITEM = 1;

  /**
   * The header holder from the last bind of position 0. setHeaderMessage treats it as the sign
   * that a header exists before asking for a rebind.
   */
  protected HeaderViewHolder mHeader;
  protected String mHeaderMessage;
  protected List<LineItem> mLineItems;
  protected PaycheckDetailFragment.LineItemSelectionListener mListener;

  public PaycheckDetailAdapter(List<LineItem> items,
                               PaycheckDetailFragment.LineItemSelectionListener listener) {
    mHeaderMessage = null;
    mLineItems = items;
    mListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // TYPE_ITEM uses the shared row layout and TYPE_HEADER the message layout; any other type
    // throws.
    if (viewType == TYPE_ITEM) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_paycheck_detail, parent, false);
      holder = new LineItemViewHolder(view);
    } else if (viewType == TYPE_HEADER) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.header_sync_error, parent, false);
      holder = new HeaderViewHolder(view);
    } else {
      throw new RuntimeException(
          "No PaycheckDetailAdapter ViewHolder types match viewType=" + viewType);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    LineItemViewHolder lih;
    switch (viewType) {
      case TYPE_HEADER:
        mHeader = (HeaderViewHolder) holder;
        mHeader.setMessage(mHeaderMessage);
        break;
      case TYPE_ITEM:
        final LineItem item = getItem(position);
        lih = (LineItemViewHolder) holder;
        lih.mItemLabel.setText(PaycheckHelper.formatLabel(item));
        // The typeface and indentation are reset before the style is applied, so a row reused from
        // a BOLD or INDENT item does not keep that look.
        lih.mItemLabel.setTypeface(null, Typeface.NORMAL);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lih.mItemLabel.getLayoutParams();
        params.leftMargin = (int)lih.mView.getResources().getDimension(R.dimen.line_item_no_indentation);
        if (item.getStyle() == LineItem.Style.BOLD) {
          lih.mItemLabel.setTypeface(null, Typeface.BOLD);
        } else if (item.getStyle() == LineItem.Style.INDENT) {
          params.leftMargin = (int)lih.mView.getResources().getDimension(R.dimen.line_item_indentation);
        }
        lih.mItemLabel.setLayoutParams(params);
        // A missing value removes the value view (GONE) instead of showing blank text.
        if (item.getValue() != null) {
          lih.mItemValue.setVisibility(View.VISIBLE);
          lih.mItemValue.setText(PaycheckHelper.formatValue(item));
        } else {
          lih.mItemValue.setVisibility(View.GONE);
        }
        // Rows with details show the arrow and forward clicks to the listener. Other rows make the
        // arrow INVISIBLE, which keeps its space, and clear any click left from an earlier bind.
        if (item.getDetails() != null) {
          lih.mItemDetail.setVisibility(View.VISIBLE);
          lih.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              mListener.onItemSelected(item);
            }
          });
        } else {
          lih.mItemDetail.setVisibility(View.INVISIBLE);
          // Recycled views may still carry a listener from a previous item
          lih.mView.setOnClickListener(null);
        }

        break;
    }
  }

  @Override
  public int getItemCount() {
    // One header row is added only for a non-empty list: 4 items give 5 rows, and 0 items give 0
    // rows.
    return (mLineItems.isEmpty() ? 0 : mLineItems.size() + 1);
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return TYPE_HEADER;
    } else {
      return TYPE_ITEM;
    }
  }

  /**
   * The message is always stored, but a rebind is requested only once a header has been bound.
   * Before then, the first bind of position 0 picks the message up from mHeaderMessage.
   */
  public void setHeaderMessage(String message) {
    mHeaderMessage = message;
    if (mHeader != null) {
      notifyDataSetChanged();
    }
  }

  protected LineItem getItem(int position) {
    // Steps over the header: position 1 reads index 0, so the position must be at least 1.
    return mLineItems.get(position - 1);
  }

  public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView mTextView;

    public HeaderViewHolder(View headerView) {
      super(headerView);
      mTextView = (TextView) headerView.findViewById(R.id.label_error);
    }

    /**
     * Null hides the text view; any other message is shown.
     */
    public void setMessage(String message) {
      if (message == null) {
        mTextView.setVisibility(View.GONE);
      } else {
        mTextView.setText(message);
        mTextView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Replaces the whole list and rebinds. The list must not be null, because getItemCount calls
   * isEmpty on it.
   */
  public void setLineItems(List<LineItem> items) {
    mLineItems = items;
    notifyDataSetChanged();
  }
}
