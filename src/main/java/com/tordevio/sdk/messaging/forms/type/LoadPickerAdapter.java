/*
 * Adapter for the load picker list. It has one row per Load and, when the field metadata has
 * "show_other" set to true, one extra last row with an EditText for typing an order number. A
 * single selected position is tracked: indices below mLoads.size() are loads, and index
 * mLoads.size() is the other row. The radio buttons of rendered rows are kept in mRadioButtons so
 * that setSelectedPosition can check just one of them. Every change of selection or of typed text
 * reports the current order number through Callbacks.onNewOrderNumber.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

public class LoadPickerAdapter extends ArrayAdapter<Load>  {
    /**
     * This is the same list passed to the ArrayAdapter superclass. setLoads replaces it.
     */
    protected List<Load> mLoads;
    /**
     * Indexed by row position. A slot stays null until getView renders that row with dryRun false.
     */
    protected RadioButton[] mRadioButtons;
    /**
     * -1 means nothing is selected, and mLoads.size() means the other row.
     */
    protected int mSelectedPosition = -1;
    protected Field mField;
    protected EditText mOtherLoadTextBox;
    /**
     * Holds the latest text of the other row, or the preselected order number when it matches no
     * load.
     */
    protected String mLastOrderNumber = null;
    protected Callbacks mCallbacks = null;

    /**
     * Implemented by the owner of the list, which receives every new order number.
     */
    public interface Callbacks { 
        public void onNewOrderNumber(String orderNumber, boolean triggerValidation);
        View getValueView(); 
    }

    /**
     * Cached in a load row's tag. The tag's class tells a load row from an other row when a row
     * view is reused.
     */
    static class ViewHolder {
        public TextView shipper;
        public TextView consignee;
        public TextView loadNumber;
        public TextView labelArrow;
        public RadioButton radio;
        public View currentIndicator;
    }

    static class OtherViewHolder {
        public EditText orderNumber;
        public RadioButton radio;
    }

    public LoadPickerAdapter(Context context, Field field, List<Load> loads, 
                             Callbacks callbacks, String selectedOrderNumber) {
        // The superclass holds the same list, so its count and items follow mLoads.
        super(context, R.layout.load_picker_item, loads);
        mCallbacks = callbacks;
        mLoads = loads;
        mField = field;

        // The other row needs one more radio button slot, after the loads.
        if (showOther()) {
            mRadioButtons = new RadioButton[mLoads.size() + 1]; 
        } else {
            mRadioButtons = new RadioButton[mLoads.size()]; 
        }

        // Selects the matching load, or otherwise the other row with the given text kept. For
        // example, loads "A" and "B" with "C" requested give position 2 and mLastOrderNumber "C".
        // When show_other is off, no row has that position, so none is checked.
        Integer position = getOrderNumberPosition(selectedOrderNumber);
        if (position != null) { 
            mSelectedPosition = position;
            mLastOrderNumber = null;
        } else {
            mSelectedPosition = mLoads.size();
            mLastOrderNumber = selectedOrderNumber;
        }
    }

    /**
     * A load position gives that load's order number. Any other position gives mLastOrderNumber
     * once the other text box exists, and "" before then. mLastOrderNumber can be null, which is
     * why setSelectedPosition replaces null with "".
     */
    protected String getSelectedOrderNumber() {
        return 
            ((mSelectedPosition < mLoads.size()) && (mSelectedPosition >= 0)) ?
                mLoads.get(mSelectedPosition).getOrderNumber()
            : mOtherLoadTextBox != null ?
                mLastOrderNumber : "";
    }

    @Override
    public int getCount() {
        // The other row adds one to the count when it is enabled.
        return showOther() ? mLoads.size() + 1 : mLoads.size();
    }

    protected boolean showOther() {
        // True only when the "show_other" key exists and its value reads as boolean true.
        return mField.getMetadataJson().containsKey("show_other") && 
            mField.getMetadataJson().get("show_other").getAsBoolean();
    }

    protected static final String KEYBOARD_FULL = "full";

    // A missing "other_keyboard" key, or one with a null value, gives number input;
    // any other value gives text input.
    protected int getKeyboardType() {
        return mField.getMetadataJson().containsKey("other_keyboard") ? 
            (mField.getMetadataJson().get("other_keyboard").isJsonNull() ?
                 InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT)
            : InputType.TYPE_CLASS_NUMBER;
    }

    /**
     * Returns null until the other row has been rendered with dryRun false.
     */
    public String getOtherContents() {
        return mOtherLoadTextBox != null ? mOtherLoadTextBox.getText().toString() : null;
    }

    /**
     * Refills the ArrayAdapter through clear and add, then points mLoads at the new list. The
     * button array is copied so that existing buttons keep their indices. The array only grows, so
     * a shorter list keeps the old length.
     */
    public void setLoads(List<Load> loads) {
        clear();
        mLoads = loads;
        for (Load l : loads) {
            add(l);
        }
        int count = getCount();
        if (count > mRadioButtons.length) {
            RadioButton[] buttons = Arrays.copyOf(mRadioButtons, count);
            // A reused other row does not record its radio button again, so keep it in the last slot.
            if (showOther() && mRadioButtons.length > 0) {
                buttons[count - 1] = mRadioButtons[mRadioButtons.length - 1];
            }
            mRadioButtons = buttons;
        }
    }

    /**
     * Linear search that returns the index of the first load with an equal order number. Null
     * entries are skipped. No match gives null rather than -1.
     */
    public Integer getOrderNumberPosition(String orderNumber) {
        int foundIndex = -1;
        for (int i = 0; i < mLoads.size(); i++) {
            Load lo = mLoads.get(i);
            if (lo != null && lo.getOrderNumber().equals(orderNumber)) {
                foundIndex = i;
                break;
            }
        }

        return foundIndex > -1 ? foundIndex : null;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) { 
        // Normal list rendering is never a dry run.
        return getView(position, convertView, parent, false);
    }
   

    /**
     * Positions below mLoads.size() build load rows, and higher positions build the other row.
     * With dryRun true the row is filled but not recorded in mRadioButtons and gets no listeners.
     */
    public View getView(final int position, View convertView, ViewGroup parent, boolean dryRun) { 
        View rowView;
        LayoutInflater inflater = (LayoutInflater)getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position < mLoads.size()) {
            rowView = convertView; 
            // A recycled row is reused only if it already holds a load ViewHolder.
            if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
                // The View is incorrectly configured for an OTHER load entry, clean it up before
                // returning it to the pool
                if ((rowView != null) && (rowView.getTag() instanceof OtherViewHolder)) {
                    OtherViewHolder holder = (OtherViewHolder) rowView.getTag();
                    holder.orderNumber.setOnFocusChangeListener(null);
                    holder.orderNumber.removeTextChangedListener(mWatcher);
                }
                
                rowView = inflater.inflate(R.layout.load_picker_item, null);
                final ViewHolder viewHolder = new ViewHolder();

                viewHolder.shipper = (TextView) rowView.findViewById(R.id.short_shipper); 
                viewHolder.labelArrow = (TextView) rowView.findViewById(R.id.label_arrow);
                viewHolder.consignee = (TextView) rowView.findViewById(R.id.short_consignee); 
                viewHolder.loadNumber = (TextView) rowView.findViewById(R.id.label_load_number);
                viewHolder.radio = (RadioButton) rowView.findViewById(R.id.radio);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            Load load = mLoads.get(position);
            // Shows the shipper and consignee city-state only when each is present.
            if (load.getShipper() != null) {
                holder.shipper.setVisibility(View.VISIBLE);
                holder.shipper.setText(load.getShipper().getCityState());
            } else {
                holder.shipper.setVisibility(View.GONE);
            }
            if (load.getConsignee() != null) {
                holder.consignee.setVisibility(View.VISIBLE);
                holder.consignee.setText(load.getConsignee().getCityState());
            } else {
                holder.consignee.setVisibility(View.GONE);
            }
            // When neither party is known, the shipper field shows the customer name instead and
            // the arrow between the parties is hidden.
            if (load.getShipper() == null && load.getConsignee() == null) {
                holder.shipper.setVisibility(View.VISIBLE);
                holder.shipper.setText(load.getCustomerName());
                holder.labelArrow.setVisibility(View.GONE);
            } else {
                holder.labelArrow.setVisibility(View.VISIBLE);
            }
            // The display identifier is preferred, and the order number is the fallback.
            if (load.getDisplayIdentifier() != null) {
                holder.loadNumber.setText(load.getDisplayIdentifier());
            } else {
                holder.loadNumber.setText(load.getOrderNumber());
            }
            // The checked state is set on every bind because a recycled row keeps its old state.
            if (mSelectedPosition == position) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }

            if (!dryRun) {
                mRadioButtons[position] = holder.radio;

                // The listener is replaced on every bind, so a recycled row selects the position
                // it now shows.
                holder.radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedPosition(position, true);
                    }
                });

            }

        } else {
            rowView = convertView;
            // The other row is set up only when it is newly inflated. A reused other row keeps its
            // listeners and is not recorded again, which setLoads relies on.
            if (rowView == null || !(rowView.getTag() instanceof OtherViewHolder)) {
                rowView = inflater.inflate(R.layout.load_picker_other_item, null);
                final OtherViewHolder holder = new OtherViewHolder();
                holder.radio = (RadioButton) rowView.findViewById(R.id.radio);
                holder.orderNumber = (EditText) rowView.findViewById(R.id.other_order_number);

                // A dry-run other row is built without listeners and is not stored as
                // mOtherLoadTextBox.
                if (!dryRun) {
                    mOtherLoadTextBox = holder.orderNumber;
                    mOtherLoadTextBox.setInputType(getKeyboardType());
                    mRadioButtons[position] = holder.radio;

                    holder.radio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSelectedPosition(position, true);
                            // After the row is selected, focus moves to its text box so the user
                            // can type.
                            holder.orderNumber.requestFocus();
                        }
                    });

                    // This listener runs on both gaining and losing focus. setSelectedPosition
                    // ignores the call when the position is unchanged.
                    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            setSelectedPosition(position, true);
                        }
                    };

                    holder.orderNumber.setOnFocusChangeListener(focusListener);
                    // mWatcher is one shared instance, so it can be detached when the row is later
                    // reused for a load.
                    holder.orderNumber.addTextChangedListener(mWatcher);
                }
                rowView.setTag(holder);
            }
            OtherViewHolder holder = (OtherViewHolder) rowView.getTag();
            holder.orderNumber.setHint(mField.getPlaceholder());
            // Typed text is restored only while the other row is selected. setText fires mWatcher
            // if it is attached, and it does not validate when both the old and the new text are
            // empty.
            if (mSelectedPosition == position) {
                holder.radio.setChecked(true);
                holder.orderNumber.setText(mLastOrderNumber);
            }
        }

        return rowView;
    }

    /**
     * Does nothing when the position is unchanged. Otherwise it stores the new position, reports
     * its order number with null turned into "", and then sets only the button at that position to
     * checked.
     */
    protected void setSelectedPosition(int pos, boolean validate) {
        if (pos != mSelectedPosition) {
            mSelectedPosition = pos;

            String orderNumber = getSelectedOrderNumber(); 
            if (orderNumber == null) { 
                orderNumber = ""; 
            } 
            mCallbacks.onNewOrderNumber(orderNumber, validate);     

            for (int i = 0; i < mRadioButtons.length; i++) {
                if (i == mSelectedPosition) { 
                    mRadioButtons[i].setChecked(true);
                } else {
                    mRadioButtons[i].setChecked(false);
                }
            }
        }
    }

    /**
     * On each text change of the other box, the text is stored and getSelectedOrderNumber is
     * reported. That value is the typed text only while the other row is selected; otherwise the
     * selected load's order number is reported again.
     */
    protected TextWatcher mWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mLastOrderNumber = s.toString(); 
            // Only validate and show error when there are contents to validate. When it is initialized,
            // we get a 0, 0 start/count  
            boolean wasOnlyInitialized = before == 0 && count == 0;
            mCallbacks.onNewOrderNumber(getSelectedOrderNumber(), !wasOnlyInitialized); 
        }
        public void afterTextChanged(Editable s) {
        }
    };
}
