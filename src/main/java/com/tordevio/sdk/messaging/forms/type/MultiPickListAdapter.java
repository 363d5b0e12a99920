/*
 * Adapter for a multi-select pick list. Each row shows an option object's "label" next to a
 * CheckBox. The selected positions are kept in a set. A toggle updates the set, reports the
 * selected objects in ascending position order through Callbacks.onSelected, and then sets that
 * row's checkbox.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.google.common.collect.Ordering;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiPickListAdapter extends ArrayAdapter<JsonObject>  {
    protected List<JsonObject> mObjects;
    /**
     * Holds the checkbox of the row last bound at each position. getView refills a slot on every
     * bind.
     */
    protected CheckBox[] mCheckBoxes;
    /**
     * A set, so selecting a position twice keeps one entry.
     */
    protected Set<Integer> mSelectedPositions = new HashSet<Integer>();
    protected Field mField;
    protected Callbacks mCallbacks = null;

    public interface Callbacks { 
        public void onSelected(List<JsonObject> obj);
    }

    static class ViewHolder {
        public TextView value;
        public CheckBox radio;
    }

    public MultiPickListAdapter(Context context, Field field, List<JsonObject> objects, Callbacks callbacks) {
        super(context, R.layout.multi_pick_list_item, objects);
        mCallbacks = callbacks;
        mObjects = objects;
        mField = field;
        mCheckBoxes = new CheckBox[mObjects.size()];
    }

    protected List<JsonObject> getSelectedObjects() {
        List<JsonObject> objs = new ArrayList<JsonObject>();
        // A sorted copy makes the result follow option order, not click order. For example,
        // selecting 3 and then 1 gives the objects at 1 and then 3.
        List<Integer> positions = Ordering.<Integer>natural().immutableSortedCopy(mSelectedPositions);
        for(Integer i: positions) {
            objs.add(mObjects.get(i));
        }
        return objs;
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    public String getLabel(int position) {
        // The item is already a JsonObject, so getAsJsonObject returns it unchanged.
        return getLabel(getItem(position).getAsJsonObject());
    }

    public String getValue(int position) {
        return getValue(getItem(position).getAsJsonObject());
    }

    public String getLabel(JsonObject object) {
        JsonElement label = object.get("label"); 
        // A missing or JSON-null "label" gives "". Otherwise the value is read with getAsString.
        return (label != null && !label.isJsonNull()) ? label.getAsString() : ""; 
    }

    public String getValue(JsonObject object) {
        JsonElement value = object.get("value");
        return (value != null && !value.isJsonNull()) ? value.getAsString() : "";
    }

    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) { 
        View rowView;
        LayoutInflater inflater = (LayoutInflater)getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView = convertView; 
        // There is only one row type, so any recycled row with a holder is reused.
        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.multi_pick_list_item, null);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.value = (TextView) rowView.findViewById(R.id.label_value);
            viewHolder.radio = (CheckBox) rowView.findViewById(R.id.radio);
            rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.value.setText(getLabel(position));
        if (isSelected(position)) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

        // The latest checkbox for this position is recorded, and the click listener is replaced so
        // that it toggles the position this row now shows.
        mCheckBoxes[position] = holder.radio; 
        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectedPosition(position);
            }
        });

        return rowView;
    }

    protected void toggleSelectedPosition(int pos) { 
        // Flips the current selection state of the position.
        toggleSelectedPosition(pos, !isSelected(pos));
    }

    /**
     * The callback runs before the checkbox changes. Selecting an already selected position still
     * reports the selection again.
     */
    protected void toggleSelectedPosition(int pos, boolean value) {
        if (value) {
            mSelectedPositions.add(pos);
            mCallbacks.onSelected(getSelectedObjects());
            mCheckBoxes[pos].setChecked(true); 
        } else {
            mSelectedPositions.remove(pos);
            mCallbacks.onSelected(getSelectedObjects());
            mCheckBoxes[pos].setChecked(false); 
        }
    }
}
