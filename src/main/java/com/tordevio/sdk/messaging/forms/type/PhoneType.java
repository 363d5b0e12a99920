/*
 * Phone form field type: builds an EditText with the phone input class and sets it up through the
 * configureEditText overload that takes no watcher. It carries no state, so parceling writes
 * nothing and the Parcel constructor reads nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

public class PhoneType extends FieldType implements Parcelable
{
    public static final String CODE = "PHONE";

    public View createView(Context context, Field field,
        IFieldTypeCallbacks callbacks)
    {
        EditText t = new EditText(context);
        return configureEditText(field, t, InputType.TYPE_CLASS_PHONE, callbacks);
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

    public PhoneType()
    {
    }

    private PhoneType(Parcel in)
    {
    }

    /**
     * Lets a PhoneType travel through a Parcel; since no fields exist, an unparceled instance
     * matches one made by the public constructor.
     */
    public static final Parcelable.Creator<PhoneType> CREATOR = new Parcelable.Creator<PhoneType>()
    {

        @Override
        public PhoneType createFromParcel(Parcel source)
        {
            return new PhoneType(source);
        }

        @Override
        public PhoneType[] newArray(int size)
        {
            return new PhoneType[size];
        }
    };

}
