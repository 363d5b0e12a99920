/*
 * Caches the text views of one to-do row layout so an adapter can fill them without looking them
 * up again; the constructor resolves each label by id once, and toString appends the quoted
 * description text.
 */
package com.tordevio.app.todo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;

public class TodoViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView mName;
    public final TextView mDescription;
    public final TextView mDueDate;
    public final TextView mAction;
    public final TextView mPending;
    public final TextView mUnsupported;

    /**
     * Each lookup returns null if the inflated layout lacks that id, so this holder expects a row
     * layout that defines all six labels.
     */
    public TodoViewHolder(View view) {
        super(view);
        mView = view;
        mName = (TextView) view.findViewById(R.id.label_name);
        mDescription = (TextView) view.findViewById(R.id.label_description);
        mDueDate = (TextView) view.findViewById(R.id.label_due);
        mAction = (TextView) view.findViewById(R.id.label_action);
        mPending = (TextView) view.findViewById(R.id.label_pending);
        mUnsupported = (TextView) view.findViewById(R.id.label_unsupported);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mDescription.getText() + "'";
    }

}
