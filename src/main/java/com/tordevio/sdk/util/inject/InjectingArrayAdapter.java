package com.tordevio.sdk.util.inject;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter that injects itself from the application's object graph when built.
 */
public class InjectingArrayAdapter<T> extends ArrayAdapter<T> {
    public InjectingArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        ((InjectingApplication) context.getApplicationContext()).inject(this);
    }
}
