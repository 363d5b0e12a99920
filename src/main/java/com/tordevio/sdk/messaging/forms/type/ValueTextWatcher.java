/*
 * TextWatcher that, after every edit, serializes the EditText's whole text with the given
 * TypeSerializer and stores it under the field_value tag of a value view. The value view is the
 * EditText itself or, with the three-argument constructor, another view such as a container. Both
 * views are held weakly, so the watcher does not keep them alive.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;

import java.lang.ref.WeakReference;

public class ValueTextWatcher implements TextWatcher
{

    protected WeakReference<EditText> mViewRef;
    protected WeakReference<View> mValueViewRef;
    protected TypeSerializer mSerializer;

    public ValueTextWatcher(EditText view, TypeSerializer serializer)
    {
        mViewRef = new WeakReference<EditText>(view);
        mValueViewRef = new WeakReference<View>(view);
        mSerializer = serializer;
    }

    public ValueTextWatcher(View valueView, EditText view, TypeSerializer serializer)
    {
        mViewRef = new WeakReference<EditText>(view);
        mValueViewRef = new WeakReference<View>(valueView);
        mSerializer = serializer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        EditText editText = mViewRef.get();
        View v = mValueViewRef.get();
        // Replaces the tag on each edit, so it holds the text as it stands after the latest
        // change.
        v.setTag(R.id.field_value, mSerializer.serialize(editText.getText().toString()));
    }

};
