/*
 * Single-line text form field type: takes the EditText returned by the shared configureEditText
 * helper and limits it to one line, with a Next action on the keyboard. It holds no state, so
 * parceling writes and reads nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

public class SingleLineTextType extends FieldType implements Parcelable
{
    public static final String CODE = "SINGLE-LINE";

    public View createView(Context context, Field field,
        IFieldTypeCallbacks callbacks)
    {
        EditText t = configureEditText(field, new EditText(context), callbacks);
        t.setSingleLine(true);
        // The Next action lets the keyboard move focus to the following field instead of starting
        // a new line.
        t.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The transformation shows any newline in the text as a space, so pasted multi-line text
        // still displays on one line.
        t.setTransformationMethod(new SingleLineTransformationMethod());

        return t;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    }

    public SingleLineTextType()
    {
    }

    private SingleLineTextType(Parcel in)
    {
    }

    public static final Parcelable.Creator<SingleLineTextType> CREATOR = new Parcelable.Creator<SingleLineTextType>()
    {

        @Override
        public SingleLineTextType createFromParcel(Parcel source)
        {
            return new SingleLineTextType(source);
        }

        @Override
        public SingleLineTextType[] newArray(int size)
        {
            return new SingleLineTextType[size];
        }
    };

}
