/*
 * Holds the views of one paycheck row, found once in the inflated row layout so that adapters can
 * set the label, the value and the detail arrow without searching the row again.
 */
package com.tordevio.app.payroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;

public class LineItemViewHolder extends RecyclerView.ViewHolder {
  public final View mView;
  public final TextView mItemLabel;
  public final TextView mItemValue;
  public final ImageView mItemDetail;

  public LineItemViewHolder(View view) {
    super(view);
    mView = view;
    mItemLabel = (TextView) view.findViewById(R.id.item_label);
    mItemValue = (TextView) view.findViewById(R.id.item_value);
    mItemDetail = (ImageView) view.findViewById(R.id.item_next_image);
  }
}
