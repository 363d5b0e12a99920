/*
 * Builds a form field that lets the user pick one load from a list. The picker overload of
 * createView shows an empty list at once and asks the LoadPickerCallbacks for loads. When the
 * LoadPickerHandler receives them, it creates a LoadPickerAdapter, attaches it and resizes the
 * list to fit every row. Selection changes come back through onNewOrderNumber, which stores the
 * serialized order number on the root view and may notify IFieldTypeCallbacks. The callbacks use
 * the fields that createView sets, so createView has to run first.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.LoadPickerCallbacks;
import com.tordevio.sdk.messaging.forms.LoadPickerHandler;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.JsonElement;

import java.util.List;

public class LoadListType extends FieldType 
        implements AdapterView.OnItemClickListener, LoadPickerAdapter.Callbacks  {
    public static final String CODE = "LOAD-LIST";

    protected Context mContext;
    protected Field mField;
    protected LoadPickerAdapter mAdapter;
    protected IFieldTypeCallbacks mCallbacks;

    protected ListView mListView = null;
    protected View mRootView = null;

    /**
     * Stores the order number, serialized by StringSerializer, under the R.id.field_value tag of
     * the given view. Validation is requested through onValueChanged only when triggerValidation
     * is true.
     */
    protected void pickLoad(View view, Field field, String orderNumber,
            IFieldTypeCallbacks callbacks, Boolean triggerValidation) {
        view.setTag(R.id.field_value,
                new StringSerializer().serialize(orderNumber));  

        if (triggerValidation) { 
            callbacks.onValueChanged(this, field, view);
        }
    }

    public View createView(final Context context, final Field field, 
                           final LoadPickerCallbacks picker, 
                           final IFieldTypeCallbacks callbacks) {
        // No order number is preselected. The adapter then finds no matching load and starts with
        // position mLoads.size(), the other row, selected and no typed text.
        return createView(context, field, picker, null, callbacks);
    }

    public View createView(final Context context, final Field field, 
                           final LoadPickerCallbacks picker,
                           final String orderNumber, 
                           final IFieldTypeCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
        mField = field;
        // Allows a single checked row and sends item clicks to onItemClick.
        mListView = new ListView(context);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mListView.setScrollContainer(false);
        FrameLayout ll = new FrameLayout(context);
        // The 300 pixel height applies only until the loads arrive and configureListViewHeight
        // replaces it.
        ll.addView(mListView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 300));
        ll.setScrollContainer(false);
        mRootView = ll;

        // The handler may be called after this method returns, so the returned view has an empty
        // list until setLoads runs.
        picker.requestLoads(new LoadPickerHandler() {
            public void setLoads(List<Load> loads) {
                // This object is passed as the adapter's Callbacks, so selection changes in the
                // adapter reach onNewOrderNumber.
                mAdapter = new LoadPickerAdapter(context, field, loads, LoadListType.this, orderNumber);
                mListView.setAdapter(mAdapter);
                configureListViewHeight(mListView);
            }
        });
        return mRootView;
    }


    /**
     * Sets the list height to the sum of all row heights, so every row is laid out and none has to
     * scroll into view. Each row is built with dryRun true, so measuring does not record radio
     * buttons or attach listeners. For example, 3 rows measured at 40 px with a 1 px divider give
     * 1*2 + 43*3 = 131 px, because each row adds 3 px.
     */
    private void configureListViewHeight(ListView lv) {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            // Dividers sit only between rows, so there are count - 1 of them. Math.max keeps the
            // total at 0 for an empty list.
            int totalHeight = lv.getDividerHeight() * Math.max(0, count - 1);
            for (int i = 0; i < count; i++) {
                View v = mAdapter.getView(i, null, lv, true);
                v.measure(0, 0);
                totalHeight += v.getMeasuredHeight() + 3;
            }
            // This cast holds because createView added the list to a FrameLayout with
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lv.getLayoutParams();
            lp.height = totalHeight;
            lv.setLayoutParams(lp);
            lv.requestLayout();
        } 
    }


    /**
     * This overload returns null because the type needs a LoadPickerCallbacks, which only the
     * other overloads take.
     */
    @Override 
    public View createView(Context context, Field field,
            IFieldTypeCallbacks callback) { 
        return null;
    } 

    /**
     * Load types are saved as just the order number.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public String valueToString(Context context, Field field, JsonElement value) {
        // Arrays, objects and JSON null give null. A primitive gives its string form.
        return !value.isJsonPrimitive() ? null : value.getAsString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so no field state survives parceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Validation is requested, but the adapter reports back only if the position actually
        // changes.
        mAdapter.setSelectedPosition(position, true);
    }

    @Override 
    public void onNewOrderNumber(String orderNumber, boolean triggerValidation) { 
        // Uses the root view, field and callbacks that createView stored.
        pickLoad(mRootView, mField, orderNumber, mCallbacks, triggerValidation); 
    } 

    @Override
    public View getValueView() { 
        return mRootView; 
    }
}
