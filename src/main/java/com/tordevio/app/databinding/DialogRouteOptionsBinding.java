/*
 * Holds typed references to the widgets of the dialog_route_options layout, covering check boxes,
 * spinners, edit fields and a MultiSpinner. A static id table gives each widget a slot in the
 * array returned by mapBindings, and the constructor casts those slots into fields. The inflate
 * and bind entry points reach the constructor only after a root-tag check. Variable id 1 and the
 * setRouteOptions accessor both accept a value without storing it or touching a view, so
 * executeBindings only clears the pending flags.
 */
package com.tordevio.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.R;

public class DialogRouteOptionsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Indices run from 1 to 21. For example, truck_height maps to 13, so truckHeight is read from
     * bindings[13]. Slot 0 is the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.done_container, 1);
        sViewsWithIds.put(R.id.done_button, 2);
        sViewsWithIds.put(R.id.debug_section_header, 3);
        sViewsWithIds.put(R.id.simulation_layout, 4);
        sViewsWithIds.put(R.id.use_simulation, 5);
        sViewsWithIds.put(R.id.mapMode, 6);
        sViewsWithIds.put(R.id.satellite_view, 7);
        sViewsWithIds.put(R.id.show_truck_attributes, 8);
        sViewsWithIds.put(R.id.avoid_toll_roads, 9);
        sViewsWithIds.put(R.id.avoid_dirt_roads, 10);
        sViewsWithIds.put(R.id.avoid_tunnels, 11);
        sViewsWithIds.put(R.id.truckType, 12);
        sViewsWithIds.put(R.id.truck_height, 13);
        sViewsWithIds.put(R.id.truck_length, 14);
        sViewsWithIds.put(R.id.truck_weight, 15);
        sViewsWithIds.put(R.id.weight_per_axle, 16);
        sViewsWithIds.put(R.id.truck_width, 17);
        sViewsWithIds.put(R.id.trailer_count, 18);
        sViewsWithIds.put(R.id.hazardous_label, 19);
        sViewsWithIds.put(R.id.hazardous, 20);
        sViewsWithIds.put(R.id.tunnelCategory, 21);
    }
    // views
    @NonNull
    public final android.widget.CheckBox avoidDirtRoads;
    @NonNull
    public final android.widget.CheckBox avoidTollRoads;
    @NonNull
    public final android.widget.CheckBox avoidTunnels;
    @NonNull
    public final android.widget.TextView debugSectionHeader;
    @NonNull
    public final android.widget.Button doneButton;
    @NonNull
    public final android.widget.RelativeLayout doneContainer;
    @NonNull
    public final com.tordevio.app.navigation.MultiSpinner hazardous;
    @NonNull
    public final android.widget.TextView hazardousLabel;
    @NonNull
    public final android.widget.Spinner mapMode;
    /**
     * The root RelativeLayout fills slot 0 through the root passed to mapBindings, not through the
     * id table.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.CheckBox satelliteView;
    @NonNull
    public final android.widget.CheckBox showTruckAttributes;
    @NonNull
    public final android.widget.RelativeLayout simulationLayout;
    @NonNull
    public final android.widget.Spinner trailerCount;
    @NonNull
    public final android.widget.EditText truckHeight;
    @NonNull
    public final android.widget.EditText truckLength;
    @NonNull
    public final android.widget.Spinner truckType;
    @NonNull
    public final android.widget.EditText truckWeight;
    @NonNull
    public final android.widget.EditText truckWidth;
    @NonNull
    public final android.widget.Spinner tunnelCategory;
    @NonNull
    public final android.widget.CheckBox useSimulation;
    @NonNull
    public final android.widget.EditText weightPerAxle;

    /**
     * Starts with every bit set, so hasPendingBindings is true at once. invalidateAll replaces the
     * value with 0x2L, and executeBindings zeroes it.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 0 given to the superclass means no observable local fields, which agrees with
     * onFieldChange returning false.
     */
    public DialogRouteOptionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Allocates 22 slots: the root plus the 21 table entries. Each cast below throws
        // ClassCastException if the layout's view in that slot has another type, so bindings[20]
        // must be a MultiSpinner.
        Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.avoidDirtRoads = (android.widget.CheckBox) bindings[10];
        this.avoidTollRoads = (android.widget.CheckBox) bindings[9];
        this.avoidTunnels = (android.widget.CheckBox) bindings[11];
        this.debugSectionHeader = (android.widget.TextView) bindings[3];
        this.doneButton = (android.widget.Button) bindings[2];
        this.doneContainer = (android.widget.RelativeLayout) bindings[1];
        this.hazardous = (com.tordevio.app.navigation.MultiSpinner) bindings[20];
        this.hazardousLabel = (android.widget.TextView) bindings[19];
        this.mapMode = (android.widget.Spinner) bindings[6];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the plain tag read during mapping, so a second bind on this view fails the tag
        // check.
        this.mboundView0.setTag(null);
        this.satelliteView = (android.widget.CheckBox) bindings[7];
        this.showTruckAttributes = (android.widget.CheckBox) bindings[8];
        this.simulationLayout = (android.widget.RelativeLayout) bindings[4];
        this.trailerCount = (android.widget.Spinner) bindings[18];
        this.truckHeight = (android.widget.EditText) bindings[13];
        this.truckLength = (android.widget.EditText) bindings[14];
        this.truckType = (android.widget.Spinner) bindings[12];
        this.truckWeight = (android.widget.EditText) bindings[15];
        this.truckWidth = (android.widget.EditText) bindings[17];
        this.tunnelCategory = (android.widget.Spinner) bindings[21];
        this.useSimulation = (android.widget.CheckBox) bindings[5];
        this.weightPerAxle = (android.widget.EditText) bindings[16];
        // Attaches the binding to the root view so DataBindingUtil.getBinding can find it from
        // there.
        setRootTag(root);
        // Sets the dirty bit and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Updates flags under the same lock that executeBindings uses to read and clear them, then
        // requests a rebind on the view's schedule.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // route options variable; accepted but not bound
            case 1 :
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * No field holds routeOptions, so getRouteOptions returns null whatever was passed here, and
     * no widget changes.
     */
    public void setRouteOptions(@Nullable com.here.android.mpa.routing.RouteOptions routeOptions) {
    }
    public com.here.android.mpa.routing.RouteOptions getRouteOptions() {
        return null;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates dialog_route_options, attaches it to root only when
        // attachToRoot is true, and returns the binding built for that layout.
        return (DialogRouteOptionsBinding)DataBindingUtil.<DialogRouteOptionsBinding>inflate(inflater, com.tordevio.app.R.layout.dialog_route_options, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, then hands the view to bind for the tag
        // check.
        return bind(inflater.inflate(com.tordevio.app.R.layout.dialog_route_options, null, false), bindingComponent);
    }
    @NonNull
    public static DialogRouteOptionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogRouteOptionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view lacking this layout's root tag with a RuntimeException, before any slot
        // is cast.
        if (!"layout/dialog_route_options_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogRouteOptionsBinding(bindingComponent, view);
    }
}
