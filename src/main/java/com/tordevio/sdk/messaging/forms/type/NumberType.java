/*
 * Number form field type: builds an EditText that accepts decimal numbers and passes it to the
 * shared configureEditText helper with a NumberTextWatcher, which writes the parsed value onto the
 * view's field_value tag. The type holds no state, so its Parcelable support writes nothing and
 * restores a blank instance.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

public class NumberType extends FieldType implements Parcelable
{
    public static final String CODE = "NUMBER";

    public View createView(Context context, Field field,
        IFieldTypeCallbacks callbacks)
    {
        EditText t = new EditText(context);
        // The decimal flag lets the keyboard offer a point, which is why the watcher maps a lone
        // "." to "0.".
        return configureEditText(field, t, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
            new NumberTextWatcher(t), callbacks);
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

    public NumberType()
    {
    }

    private NumberType(Parcel in)
    {
    }

    public static final Parcelable.Creator<NumberType> CREATOR =
          new Parcelable.Creator<NumberType>()
          {
              public NumberType createFromParcel(Parcel in)
              {
                  return new NumberType(in);
              }

              public NumberType[] newArray(int size)
              {
                  return new NumberType[size];
              }
          };
}
