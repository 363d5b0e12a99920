/*
 * Multi-line text field that reuses the single-line view, which must be an EditText, turns off
 * single-line mode and makes it two lines tall. Parceling carries no state, and CREATOR builds a
 * fresh instance.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.forms.Field;

/**
 * A subclass of {@link SingleLineTextType} with additional configuration of
 * the {@link EditText} to accept multiple lines.
 */
public class MultiLineTextType extends SingleLineTextType implements Parcelable {
    public static final String CODE = "MULTI-LINE";

    @Override
    public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
        // This cast requires the superclass view to be an EditText; any other view throws
        // ClassCastException.
        EditText v = (EditText)super.createView(context, field, callbacks);
        v.setSingleLine(false);
        // setLines makes the box exactly two lines tall.
        v.setLines(2);
        return v;
    }

    /* Parcelable support */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    /**
     * Lets Android rebuild the type from a Parcel. It creates a new instance each time.
     */
    public static final Parcelable.Creator<MultiLineTextType> CREATOR = new Parcelable.Creator<MultiLineTextType>() {

        @Override
        public MultiLineTextType createFromParcel(Parcel source) {
            return new MultiLineTextType(source);
        }

        @Override
        public MultiLineTextType[] newArray(int size) {
            return new MultiLineTextType[size];
        }
    };

    public MultiLineTextType() { }

    @SuppressWarnings("unused")
    private MultiLineTextType(Parcel in) { }
}
