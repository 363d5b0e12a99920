/*
 * Static-text form field type: shows the field's label in a read-only TextView tagged with the
 * field code, with web addresses, email addresses and phone numbers turned into tappable links. It
 * sets no field_value tag and holds no state, so parceling writes nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.messaging.forms.Field;

public class StaticTextType extends FieldType implements Parcelable
{
    public static final String CODE = "STATIC-TEXT";

    public View createView(Context context, Field field,
        IFieldTypeCallbacks callbacks)
    {
        TextView t = new TextView(context);
        t.setTag(field.getCode());
        t.setText(field.getLabel());
        // Linkify scans the text already on the view, so it must run after setText; setting the
        // text again later would drop the links.
        Linkify.addLinks(t, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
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

    public StaticTextType()
    {
    }

    private StaticTextType(Parcel in)
    {
    }

    public static final Parcelable.Creator<StaticTextType> CREATOR =
          new Parcelable.Creator<StaticTextType>()
          {
              public StaticTextType createFromParcel(Parcel in)
              {
                  return new StaticTextType(in);
              }

              public StaticTextType[] newArray(int size)
              {
                  return new StaticTextType[size];
              }
          };
}
