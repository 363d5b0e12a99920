/*
 * Scan-mode form field type: builds two radio buttons, Document and Photograph, whose tags hold
 * the values DOCUMENT and PHOTOGRAPH, above an italic note that explains the chosen mode. Both sit
 * in a vertical LinearLayout, which is returned as the field view. When the checked button
 * changes, the listener notifies IFieldTypeCallbacks, stores the serialized tag value on the
 * layout under field_value, and updates the note through updateText. An initial value preselects a
 * button and its note before the listener is attached, so the layout's field_value tag stays unset
 * until the user changes the choice.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.util.UIHelpers;

public class ScanModeType extends FieldType implements Parcelable
{
    public static final String CODE = "SCAN-MODE";

    public static final String VALUE_DOCUMENT = "DOCUMENT";
    public static final String VALUE_PHOTOGRAPH = "PHOTOGRAPH";

    public View createView(
        final Context context,
        final Field field,
        final IFieldTypeCallbacks callbacks)
    {
        // With no initial value, no button is checked and the note is hidden.
        return createView(context, field, callbacks, null);
    }

    public View createView(
        final Context context,
        final Field field,
        final IFieldTypeCallbacks callbacks,
        String initialValue)
    {
        RadioGroup group = new RadioGroup(context);



        RadioButton docButton = new RadioButton(context);
        RadioButton photoButton = new RadioButton(context);
        final TextView text = new TextView(context);

        docButton.setText("Document");
        // Each button needs its own id because the group reports the checked button by id, and the
        // listener looks it up with findViewById.
        docButton.setId(UIHelpers.generateViewId());
        docButton.setTag(VALUE_DOCUMENT);

        photoButton.setText("Photograph");
        photoButton.setId(UIHelpers.generateViewId());
        photoButton.setTag(VALUE_PHOTOGRAPH);

        group.setOrientation(RadioGroup.HORIZONTAL);
        group.addView(docButton);
        group.addView(photoButton);
        text.setText(context.getResources().getString(R.string.label_document_scan_type));

        // Any value other than the two constants, including null, leaves both buttons unchecked
        // and the note hidden.
        if (initialValue == null) {
            updateText(context, text, null);
        }
        else if (initialValue.equals(VALUE_DOCUMENT)) {
            docButton.setChecked(true);
            updateText(context, text, VALUE_DOCUMENT);
        }
        else if (initialValue.equals(VALUE_PHOTOGRAPH)) {
            photoButton.setChecked(true);
            updateText(context, text, VALUE_PHOTOGRAPH);
        }
        else {
            updateText(context, text, null);
        }

        group.setTag(field.getCode());

        final LinearLayout layout = new LinearLayout(context);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The callback receives the checked button, not the layout, and runs before the
                // layout's field_value tag is updated, so reading that tag inside the callback
                // yields the previous choice.
                callbacks.onValueChanged(ScanModeType.this, field, group.findViewById(checkedId));
                String value = (String)group.findViewById(checkedId).getTag();
                layout.setTag(R.id.field_value, new StringSerializer().serialize(value));
                updateText(context, text, value);
            }
        });

        layout.setOrientation(LinearLayout.VERTICAL);

        // Equal weights of 1 let the group and the note share any spare height of the vertical
        // layout.
        group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        text.setLayoutParams(params);
        text.setPadding((int)context.getResources().getDimension(R.dimen.scan_mode_text_padding), 0, 0, 0);
        text.setTypeface(null, Typeface.ITALIC);

        layout.addView(group);
        layout.addView(text);

        return layout;
    }

    private void updateText(Context context, TextView text, String checkedValue)
    {
        String scanTypeNote = context.getResources().getString(R.string.label_document_scan_type);
        // Starts hidden with the document text. INVISIBLE rather than GONE keeps the note's space,
        // so the layout does not shift when a mode is first chosen.
        text.setVisibility(View.INVISIBLE);

        if (VALUE_DOCUMENT.equals(checkedValue)) {
            scanTypeNote = context.getResources().getString(R.string.label_document_scan_type);
            text.setVisibility(View.VISIBLE);
        }
        else if (VALUE_PHOTOGRAPH.equals(checkedValue)) {
            scanTypeNote = context.getResources().getString(R.string.label_photograph_scan_type);
            text.setVisibility(View.VISIBLE);
        }
        text.setText(scanTypeNote);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * No state is written; the views are rebuilt by createView.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    }

    public ScanModeType()
    {
    }

    private ScanModeType(Parcel in)
    {
    }

    public static final Parcelable.Creator<ScanModeType> CREATOR =
          new Parcelable.Creator<ScanModeType>()
          {
              public ScanModeType createFromParcel(Parcel in)
              {
                  return new ScanModeType(in);
              }

              public ScanModeType[] newArray(int size)
              {
                  return new ScanModeType[size];
              }
          };
}
