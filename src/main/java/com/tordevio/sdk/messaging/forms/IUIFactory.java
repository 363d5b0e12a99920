package com.tordevio.sdk.messaging.forms;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.tordevio.sdk.loads.Load;

import java.util.List;

/**
 * Views the host app supplies to the SDK's forms.
 */
public interface IUIFactory {
  ArrayAdapter<Load> createLoadListAdapter(Context context, List<Load> loads);
}
