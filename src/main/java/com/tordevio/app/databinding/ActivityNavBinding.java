/*
 * Holds typed references to the views of the activity_nav layout, so callers can reach them
 * without looking them up by id. A static table gives each view id a slot in the array that
 * mapBindings fills from the root view. The constructor casts each slot into a public field, and
 * slot 0 is the root LinearLayout. The inflate and bind entry points all end in the constructor,
 * and bind first checks the root view's tag. No variable or observed field is accepted, so the
 * dirty-flag methods only track whether a rebind is pending, and executeBindings just clears that
 * state.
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

/**
 * The ViewDataBinding base class calls invalidateAll, hasPendingBindings and executeBindings to
 * drive rebinding, so these overrides must keep mDirtyFlags consistent between them.
 */
public class ActivityNavBinding extends ViewDataBinding {
    /**
     * There are no included sub-layouts, so mapBindings gets null here and resolves every view
     * from the id table alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its index in the bindings array. For example, destination_submit maps
     * to 2, which is why the constructor reads destinationSubmit from bindings[2]. Indices run
     * from 1 to 40 because slot 0 is the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.destination_container, 1);
        sViewsWithIds.put(R.id.destination_submit, 2);
        sViewsWithIds.put(R.id.destination_input, 3);
        sViewsWithIds.put(R.id.navigation_container, 4);
        sViewsWithIds.put(R.id.options_container, 5);
        sViewsWithIds.put(R.id.icon_restrictions, 6);
        sViewsWithIds.put(R.id.restrictions_text, 7);
        sViewsWithIds.put(R.id.settings, 8);
        sViewsWithIds.put(R.id.start_label, 9);
        sViewsWithIds.put(R.id.start_text, 10);
        sViewsWithIds.put(R.id.end_label, 11);
        sViewsWithIds.put(R.id.end_text, 12);
        sViewsWithIds.put(R.id.summary_container, 13);
        sViewsWithIds.put(R.id.route_summary_dist, 14);
        sViewsWithIds.put(R.id.route_summary_time, 15);
        sViewsWithIds.put(R.id.route_summary_traffic, 16);
        sViewsWithIds.put(R.id.maneuver_container, 17);
        sViewsWithIds.put(R.id.lane_container, 18);
        sViewsWithIds.put(R.id.eta_label, 19);
        sViewsWithIds.put(R.id.eta, 20);
        sViewsWithIds.put(R.id.lane_info, 21);
        sViewsWithIds.put(R.id.speaker, 22);
        sViewsWithIds.put(R.id.maneuver_icon, 23);
        sViewsWithIds.put(R.id.road_icon, 24);
        sViewsWithIds.put(R.id.maneuver_text, 25);
        sViewsWithIds.put(R.id.maneuver_distance, 26);
        sViewsWithIds.put(R.id.coordinator_layout, 27);
        sViewsWithIds.put(R.id.compass, 28);
        sViewsWithIds.put(R.id.route_progress, 29);
        sViewsWithIds.put(R.id.startNavigationContainer, 30);
        sViewsWithIds.put(R.id.startNavigation, 31);
        sViewsWithIds.put(R.id.navigation_bottom_container, 32);
        sViewsWithIds.put(R.id.current_road_name, 33);
        sViewsWithIds.put(R.id.speed_info_container, 34);
        sViewsWithIds.put(R.id.speed_container, 35);
        sViewsWithIds.put(R.id.speed, 36);
        sViewsWithIds.put(R.id.speed_units, 37);
        sViewsWithIds.put(R.id.speed_limit_container, 38);
        sViewsWithIds.put(R.id.speed_limit_label, 39);
        sViewsWithIds.put(R.id.speed_limit, 40);
    }
    // views
    @NonNull
    public final com.tordevio.app.navigation.CompassView compass;
    @NonNull
    public final android.support.design.widget.CoordinatorLayout coordinatorLayout;
    @NonNull
    public final android.widget.TextView currentRoadName;
    @NonNull
    public final android.widget.RelativeLayout destinationContainer;
    @NonNull
    public final android.widget.AutoCompleteTextView destinationInput;
    @NonNull
    public final android.widget.ImageButton destinationSubmit;
    @NonNull
    public final android.widget.TextView endLabel;
    @NonNull
    public final com.tordevio.app.navigation.AutoResizeTextView endText;
    @NonNull
    public final android.widget.TextView eta;
    @NonNull
    public final android.widget.TextView etaLabel;
    @NonNull
    public final android.widget.ImageView iconRestrictions;
    @NonNull
    public final android.widget.RelativeLayout laneContainer;
    @NonNull
    public final com.tordevio.app.navigation.LaneInfoView laneInfo;
    @NonNull
    public final android.widget.RelativeLayout maneuverContainer;
    @NonNull
    public final android.widget.TextView maneuverDistance;
    @NonNull
    public final android.widget.ImageView maneuverIcon;
    @NonNull
    public final com.tordevio.app.navigation.AutoResizeTextView maneuverText;
    /**
     * The root LinearLayout lands in slot 0 through the root passed to mapBindings, not through
     * the id table, and is reachable from outside only as the binding's root view.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.RelativeLayout navigationBottomContainer;
    @NonNull
    public final android.widget.RelativeLayout navigationContainer;
    @NonNull
    public final android.widget.RelativeLayout optionsContainer;
    @NonNull
    public final android.widget.TextView restrictionsText;
    @NonNull
    public final android.widget.ImageView roadIcon;
    @NonNull
    public final android.widget.ProgressBar routeProgress;
    @NonNull
    public final android.widget.TextView routeSummaryDist;
    @NonNull
    public final android.widget.TextView routeSummaryTime;
    @NonNull
    public final android.widget.TextView routeSummaryTraffic;
    @NonNull
    public final android.widget.ImageView settings;
    @NonNull
    public final android.widget.ImageButton speaker;
    @NonNull
    public final android.widget.TextView speed;
    @NonNull
    public final android.widget.LinearLayout speedContainer;
    @NonNull
    public final android.widget.LinearLayout speedInfoContainer;
    @NonNull
    public final android.widget.TextView speedLimit;
    @NonNull
    public final android.widget.LinearLayout speedLimitContainer;
    @NonNull
    public final android.widget.TextView speedLimitLabel;
    @NonNull
    public final android.widget.TextView speedUnits;
    @NonNull
    public final android.widget.TextView startLabel;
    @NonNull
    public final android.support.design.widget.FloatingActionButton startNavigation;
    @NonNull
    public final android.widget.FrameLayout startNavigationContainer;
    @NonNull
    public final com.tordevio.app.navigation.AutoResizeTextView startText;
    @NonNull
    public final android.widget.LinearLayout summaryContainer;

    /**
     * -1L sets every bit, so a new instance reports pending bindings from the start. invalidateAll
     * narrows the value to 0x1L, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    /**
     * root must be the inflated activity_nav root. The 0 passed to the superclass is the number of
     * observed local fields, which matches onFieldChange never reacting.
     */
    public ActivityNavBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Returns a 41-element array, slots 0 to 40, indexed by sViewsWithIds, so the size must
        // grow whenever the table gains an entry.
        Object[] bindings = mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds);
        // Each cast throws ClassCastException if the view at that slot in the layout has a
        // different type. For example, bindings[28] must be a CompassView.
        this.compass = (com.tordevio.app.navigation.CompassView) bindings[28];
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[27];
        this.currentRoadName = (android.widget.TextView) bindings[33];
        this.destinationContainer = (android.widget.RelativeLayout) bindings[1];
        this.destinationInput = (android.widget.AutoCompleteTextView) bindings[3];
        this.destinationSubmit = (android.widget.ImageButton) bindings[2];
        this.endLabel = (android.widget.TextView) bindings[11];
        this.endText = (com.tordevio.app.navigation.AutoResizeTextView) bindings[12];
        this.eta = (android.widget.TextView) bindings[20];
        this.etaLabel = (android.widget.TextView) bindings[19];
        this.iconRestrictions = (android.widget.ImageView) bindings[6];
        this.laneContainer = (android.widget.RelativeLayout) bindings[18];
        this.laneInfo = (com.tordevio.app.navigation.LaneInfoView) bindings[21];
        this.maneuverContainer = (android.widget.RelativeLayout) bindings[17];
        this.maneuverDistance = (android.widget.TextView) bindings[26];
        this.maneuverIcon = (android.widget.ImageView) bindings[23];
        this.maneuverText = (com.tordevio.app.navigation.AutoResizeTextView) bindings[25];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the plain view tag once mapping has read it. Calling bind on this same view again
        // would then fail the tag check and throw.
        this.mboundView0.setTag(null);
        this.navigationBottomContainer = (android.widget.RelativeLayout) bindings[32];
        this.navigationContainer = (android.widget.RelativeLayout) bindings[4];
        this.optionsContainer = (android.widget.RelativeLayout) bindings[5];
        this.restrictionsText = (android.widget.TextView) bindings[7];
        this.roadIcon = (android.widget.ImageView) bindings[24];
        this.routeProgress = (android.widget.ProgressBar) bindings[29];
        this.routeSummaryDist = (android.widget.TextView) bindings[14];
        this.routeSummaryTime = (android.widget.TextView) bindings[15];
        this.routeSummaryTraffic = (android.widget.TextView) bindings[16];
        this.settings = (android.widget.ImageView) bindings[8];
        this.speaker = (android.widget.ImageButton) bindings[22];
        this.speed = (android.widget.TextView) bindings[36];
        this.speedContainer = (android.widget.LinearLayout) bindings[35];
        this.speedInfoContainer = (android.widget.LinearLayout) bindings[34];
        this.speedLimit = (android.widget.TextView) bindings[40];
        this.speedLimitContainer = (android.widget.LinearLayout) bindings[38];
        this.speedLimitLabel = (android.widget.TextView) bindings[39];
        this.speedUnits = (android.widget.TextView) bindings[37];
        this.startLabel = (android.widget.TextView) bindings[9];
        this.startNavigation = (android.support.design.widget.FloatingActionButton) bindings[31];
        this.startNavigationContainer = (android.widget.FrameLayout) bindings[30];
        this.startText = (com.tordevio.app.navigation.AutoResizeTextView) bindings[10];
        this.summaryContainer = (android.widget.LinearLayout) bindings[13];
        // Attaches this binding to the root so DataBindingUtil.getBinding can retrieve it from
        // that view later.
        setRootTag(root);
        // Marks everything dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The monitor guards mDirtyFlags, which executeBindings reads and clears under the same
        // lock. requestRebind then schedules executeBindings instead of running it inline.
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        boolean variableSet = false;
            return variableSet;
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
    public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_nav under root, attaching it only when attachToRoot is
        // true, and builds the binding for that layout id. That binding is why the cast to this
        // class holds.
        return (ActivityNavBinding)DataBindingUtil.<ActivityNavBinding>inflate(inflater, com.tordevio.app.R.layout.activity_nav, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent and attachToRoot false, so no parent layout params apply and
        // nothing is attached. bind then validates the tag before mapping.
        return bind(inflater.inflate(com.tordevio.app.R.layout.activity_nav, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityNavBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNavBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's root tag is accepted. Any other view, including one
        // already bound whose tag was cleared, throws here instead of failing later on a
        // mismatched cast.
        if (!"layout/activity_nav_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNavBinding(bindingComponent, view);
    }
}
