/*
 * Array adapter that shows each form version as a single line of text, using its name.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordevio.sdk.messaging.forms.FormVersion;

import java.util.List;

/**
 * Lists form versions by name, for choosing the form of a new message or reply.
 */
public class FormVersionListAdapter extends ArrayAdapter<FormVersion> {

    public FormVersionListAdapter(Context context, List<FormVersion> formVersions) {
        super(context, android.R.layout.simple_list_item_1, formVersions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the text ArrayAdapter took from toString() with getName(). The
        // simple_list_item_1 row is a TextView, which is why the cast holds.
        view.setText(getItem(position).getName());
        return view;
    }
}
