/*
 * Spinner for choosing several strings. performClick opens a dialog of check boxes over the items,
 * and the spinner's own adapter holds a single row: the chosen items joined by commas. setItems
 * sets the item order and the selection array first; the dialog then edits that array in place on
 * each toggle. Closing the dialog, by OK or by cancelling, runs onCancel, which refreshes the row
 * and hands the array to the listener.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A spinner that picks any number of items: tapping it opens a dialog of check boxes, and it shows
 * the chosen items joined by commas. The listener hears the choices when the dialog closes.
 */
public class MultiSpinner extends AppCompatSpinner implements
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private final List<String> mItems = new ArrayList<String>();
    /**
     * Matches mItems index for index; empty until setItems runs.
     */
    private boolean[] mSelected = new boolean[0];
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The items in the map's order, each checked when its value is true.
     */
    public void setItems(Map<String, Boolean> items, MultiSpinnerListener listener) {
        mItems.clear();
        // Order follows the map's key iteration, so a LinkedHashMap keeps the caller's order.
        mItems.addAll(items.keySet());
        mSelected = new boolean[mItems.size()];
        for (int i = 0; i < mSelected.length; i++) {
            // A null or false value leaves the item unchecked.
            mSelected[i] = Boolean.TRUE.equals(items.get(mItems.get(i)));
        }
        mListener = listener;
        updateText();
    }

    public String[] getSelectedItems() {
        List<String> selected = new ArrayList<String>();
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                selected.add(mItems.get(i));
            }
        }
        // Keeps item order. For example, items [A, B, C] with [true, false, true] give [A, C].
        return selected.toArray(new String[selected.size()]);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes both mItems and mSelected, because the dialog lists mItems in order.
        // Toggles are written at once, so they stand even if the dialog is cancelled.
        mSelected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        updateText();
        if (mListener != null) {
            // Passes the live array rather than a copy, so changes the listener makes to it change
            // the spinner's selection.
            mListener.onItemsSelected(mSelected);
        }
    }

    @Override
    public boolean performClick() {
        // Replaces the spinner's normal dropdown; returning true marks the click as handled.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems.toArray(new CharSequence[mItems.size()]), mSelected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK goes through cancel, so every way of closing ends in onCancel.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(this)
                .show();
        return true;
    }

    private void updateText() {
        // A fresh one-row adapter each time makes the closed spinner show the joined selection.
        // With nothing checked, the row is empty.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{TextUtils.join(", ", getSelectedItems())}));
    }
}
