package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.widget.EditText;

/**
 * Keeps a currency field's value tag current as a number, allowing at most two decimal places:
 * further digits typed after the cents are dropped from the text.
 */
public class CurrencyWatcher extends NumberTextWatcher
{
    public CurrencyWatcher(EditText view)
    {
        super(view);
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        int dot = editable.toString().indexOf('.');
        if (dot >= 0 && editable.length() - dot > 3) {
            // The delete calls this watcher again with the shortened text.
            editable.delete(dot + 3, editable.length());
            return;
        }
        super.afterTextChanged(editable);
    }
}
