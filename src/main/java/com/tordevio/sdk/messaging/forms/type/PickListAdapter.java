/*
 * Adapter that shows JSON options as rows, each with a label and a radio button, and keeps one
 * selected position. Rows come from pick_list_item with a ViewHolder tag. getView records each
 * row's radio button by position. setSelectedPosition is reached by a radio click or from the
 * owning list; it checks only the chosen button and reports the option through
 * Callbacks.onSelected.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class PickListAdapter extends ArrayAdapter<JsonObject>
{
    public interface Callbacks {
        void onSelected(JsonObject value);
    }

    protected List<JsonObject> mObjects;
    protected Field mField;
    /**
     * -1 means nothing is selected; getSelectedObject returns null for it and for any index past
     * the end of the list.
     */
    protected int mSelectedPosition = -1;
    /**
     * Sized once from the option count in the constructor, so the option list must keep that
     * length; an entry stays null until getView has drawn that row.
     */
    protected RadioButton[] mRadioButtons;
    protected Callbacks mCallbacks = null;

    static class ViewHolder {
        public TextView value;
        public RadioButton radio;
    }


    public PickListAdapter(Context context, Field field, List<JsonObject> objects,
        Callbacks callbacks)
    {
        super(context, R.layout.pick_list_item, objects);
        mCallbacks = callbacks;
        mObjects = objects;
        mField = field;

        mRadioButtons = new RadioButton[mObjects.size()];
    }

    protected JsonObject getSelectedObject() {
        if (mSelectedPosition >= mObjects.size() || mSelectedPosition < 0) {
            return null;
        }

        return mObjects.get(mSelectedPosition);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    public String getLabel(int position) {
        return getLabel(getItem(position).getAsJsonObject());
    }

    public String getValue(int position) {
        return getValue(getItem(position).getAsJsonObject());
    }

    /**
     * A missing or JSON-null label becomes the empty string; it is static so PickListType can read
     * labels the same way without an adapter.
     */
    public static String getLabel(JsonObject object) {
        JsonElement label = object.get("label");
        return label != null && !label.isJsonNull() ? label.getAsString() :
            "";
    }
    public String getValue(JsonObject object) {
        JsonElement value = object.get("value");
        return value != null && !value.isJsonNull() ? value.getAsString() :
            "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // reuse views
        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.pick_list_item, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.value = (TextView) rowView.findViewById(R.id.label_value);
            viewHolder.radio = (RadioButton) rowView.findViewById(R.id.radio);
            rowView.setTag(viewHolder);
        }

        // fill data

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.value.setText(getLabel(position));

        // Recycled rows keep their old checked state, so the state is set here for every position.
        if (mSelectedPosition == position) {
            holder.radio.setChecked(true);
        }
        else {
            holder.radio.setChecked(false);
        }

        // Overwritten on each draw, so the slot holds the button that currently shows this
        // position.
        mRadioButtons[position] = holder.radio;

        holder.radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelectedPosition(position);
            }

        });
        return rowView;
    }

    protected void setSelectedPosition(int pos) {
        // Re-selecting the current position does nothing, so the callback fires only on a change;
        // clicking row 2 twice reports once.
        if (pos != mSelectedPosition) {

            mSelectedPosition = pos;

            mCallbacks.onSelected(getSelectedObject());

            for (int i = 0; i < mRadioButtons.length; i++) {
                if (i == mSelectedPosition) {
                    mRadioButtons[i].setChecked(true);
                }
                else {
                    mRadioButtons[i].setChecked(false);
                }
            }
        }

    }
}
