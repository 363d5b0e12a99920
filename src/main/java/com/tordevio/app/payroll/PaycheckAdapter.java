/*
 * Shows line items in a RecyclerView below two fixed rows. Position 0 is a message header,
 * position 1 is a row of column headings, and each later position maps to list index position
 * minus 2. getItemViewType picks the row type from the position alone, onCreateViewHolder inflates
 * a layout for that type, and onBindViewHolder fills the row. A row gets a click that goes to the
 * selection listener only when its item has details. setHeaderMessage and setPaychecks replace the
 * stored state and ask for a full rebind.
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

public class PaycheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  protected static final int TYPE_MESSAGE = 0;
  protected static final int TYPE_LABELS = 1;
  protected static final int TYPE_ITEM = 2;

  /**
   * The header holder from the last bind of position 0, kept so that setHeaderMessage can update
   * the visible text at once. It is null until that row is first bound.
   */
  protected HeaderViewHolder mHeader;
  protected String mHeaderMessage;
  protected List<LineItem> mPaychecks;
  protected PaycheckListFragment.PaycheckSelectionListener mListener;

  public PaycheckAdapter(List<LineItem> paychecks,
                         PaycheckListFragment.PaycheckSelectionListener listener) {
    mHeaderMessage = null;
    mPaychecks = paychecks;
    mListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    if (viewType == TYPE_MESSAGE) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.header_sync_error, parent, false);
      holder = new HeaderViewHolder(view);
    } else if (viewType == TYPE_ITEM || viewType == TYPE_LABELS) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_paycheck_detail, parent, false);
      holder = new LineItemViewHolder(view);
    } else {
      // getItemViewType returns only the three constants, so reaching this branch means a type was
      // added without a layout.
      throw new RuntimeException("No PaycheckAdapter ViewHolder types match viewType=" + viewType);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    LineItemViewHolder lih;
    switch (viewType) {
      case TYPE_MESSAGE:
        mHeader = (HeaderViewHolder) holder;
        mHeader.setMessage(mHeaderMessage);
        break;
      case TYPE_LABELS:
        lih = (LineItemViewHolder) holder;

        // Fills both columns with fixed heading strings in the label colour instead of item data.
        lih.mItemLabel.setText(lih.mItemLabel.getResources().getString(R.string.paycheck_date));
        lih.mItemLabel.setTextColor(lih.mItemLabel.getResources().getColor(R.color.label));
        lih.mItemValue.setText(lih.mItemValue.getResources().getString(R.string.paycheck_amount));
        lih.mItemValue.setTextColor(lih.mItemValue.getResources().getColor(R.color.label));

        break;
      case TYPE_ITEM:
        final LineItem item = getItem(position);
        if (item != null) {
          lih = (LineItemViewHolder) holder;
          lih.mItemLabel.setText(PaycheckHelper.formatLabel(item));
          // The typeface and margin are reset to their defaults before the style is applied,
          // because holders are recycled; otherwise a BOLD or INDENT item would pass its look to
          // the next row bound to the same view.
          lih.mItemLabel.setTypeface(null, Typeface.NORMAL);
          RelativeLayout.LayoutParams params =
              (RelativeLayout.LayoutParams) lih.mItemLabel.getLayoutParams();
          params.leftMargin =
              (int) lih.mView.getResources().getDimension(R.dimen.line_item_no_indentation);
          if (item.getStyle() == LineItem.Style.BOLD) {
            lih.mItemLabel.setTypeface(null, Typeface.BOLD);
          } else if (item.getStyle() == LineItem.Style.INDENT) {
            params.leftMargin =
                    (int) lih.mView.getResources().getDimension(R.dimen.line_item_indentation);
          }
          lih.mItemLabel.setLayoutParams(params);
          // A null value hides the value view entirely (GONE) rather than showing empty text.
          if (item.getValue() != null) {
            lih.mItemValue.setVisibility(View.VISIBLE);
            lih.mItemValue.setText(PaycheckHelper.formatValue(item));
          } else {
            lih.mItemValue.setVisibility(View.GONE);
          }
          // Only items with details get the arrow and a click. The arrow is made INVISIBLE, not
          // GONE, so its space in the layout is kept.
          if (item.getDetails() != null) {
            lih.mItemDetail.setVisibility(View.VISIBLE);
            lih.mView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                mListener.onPaycheckSelected(item);
              }
            });
          } else {
            lih.mItemDetail.setVisibility(View.INVISIBLE);
            // Recycled views may still carry a listener from a previous item
            lih.mView.setOnClickListener(null);
          }
        }
        break;
    }
  }

  @Override
  public int getItemCount() {
    // The two fixed rows are added only when the list has items. For example, 3 paychecks give 5
    // rows, while an empty list gives 0, so neither the header nor the headings show.
    return (mPaychecks.isEmpty() ? 0 : mPaychecks.size() + 2);
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return TYPE_MESSAGE;
    } else if (position == 1) {
      return TYPE_LABELS;
    } else {
      return TYPE_ITEM;
    }
  }

  @Override
  public long getItemId(int position) {
    // The fixed rows have no backing item and report -1; item rows report their LineItem's id.
    if (position == 0 || position == 1) {
      return -1;
    } else {
      return getItem(position).getId();
    }
  }

  /**
   * Stores the message for later binds and pushes it to the current header straight away; a null
   * message hides the text.
   */
  public void setHeaderMessage(String message) {
    mHeaderMessage = message;
    if (mHeader != null) {
      mHeader.setMessage(message);
    }
    notifyDataSetChanged();
  }

  protected LineItem getItem(int position) {
    // Skips the two fixed rows: position 2 reads index 0. Callers must pass a position of 2 or
    // more.
    return mPaychecks.get(position - 2);
  }

  public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView mTextView;

    public HeaderViewHolder(View headerView) {
      super(headerView);
      mTextView = (TextView) headerView.findViewById(R.id.label_error);
    }

    /**
     * Null hides the text view (GONE), so the header row takes no visible space for its message.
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
   * Replaces the whole list and rebinds every row. The list must not be null, because getItemCount
   * calls isEmpty on it.
   */
  public void setPaychecks(List<LineItem> paychecks) {
    mPaychecks = paychecks;
    notifyDataSetChanged();
  }
}
