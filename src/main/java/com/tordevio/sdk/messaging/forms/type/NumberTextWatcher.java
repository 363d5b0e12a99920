/*
 * Keeps the numeric EditText's field_value tag in step with its text: the text is parsed as a
 * Double and serialized, or the tag is cleared when the text is empty.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.widget.EditText;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;

public class NumberTextWatcher extends ValueTextWatcher
{
    public NumberTextWatcher(EditText view)
    {
        super(view, new NumberSerializer());
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        EditText v = mViewRef.get();

        String value = v.getText().toString();

        if (null == value || value.isEmpty()) {
            v.setTag(R.id.field_value, null);
            return;
        }

        // A lone "." would make Double.valueOf throw, so it is read as "0.", which parses to 0.0.
        if (value.length() == 1 && value.equals(".")) {
            value = "0.";
        }

        v.setTag(R.id.field_value, mSerializer.serialize(Double.valueOf(value)));

    }
}
