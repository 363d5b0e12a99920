/*
 * Shows a full-width dialog that cannot be cancelled, for editing NavigationOptions passed in as
 * an argument through newInstance. onCreateView fills the spinners from label arrays and copies
 * the stored options into checkboxes, text fields and spinner positions. handleDone reads the
 * views back into the same options object and then hands it to RouteOptionsCallback. Each spinner
 * position is mapped to a value by indexing a parallel values array, so the label and value arrays
 * must stay in the same order. The trailer-count choices depend on the truck type, and
 * setTrailerCountAdapter swaps that spinner's adapter whenever the type changes.
 */
package com.tordevio.app.navigation;

import android.app.DialogFragment;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.tordevio.app.R;
import com.tordevio.app.databinding.DialogRouteOptionsBinding;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class RouteOptionsDialogFragment extends DialogFragment {

    private static final String NAV_OPTIONS_KEY = "NAV_OPTIONS_KEY";
    private static final String LOG_TAG = RouteOptionsDialogFragment.class.getCanonicalName();

    /**
     * Assigned in onCreateView; handleDone and setTrailerCountAdapter reach every view through it,
     * so they must only run after the view has been created.
     */
    DialogRouteOptionsBinding mBinding;

    private NavigationOptions mNavigationOptions;
    private RouteOptionsCallback mCallback;

    /**
     * The options travel in the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static RouteOptionsDialogFragment newInstance(NavigationOptions navOptions) {
        RouteOptionsDialogFragment fragment = new RouteOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(NAV_OPTIONS_KEY, navOptions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is a plain field and is not part of the arguments, so a recreated fragment has
     * none until this is called again.
     */
    public void setRouteOptionsCallback(RouteOptionsCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once the dialog has been created; the layout is widened to
        // the full screen width, and its height fits the content.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_route_options, container, false);
        View v = mBinding.getRoot();

        // The spinners show label arrays, and handleDone converts each selected position through
        // the matching values array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.map_mode_labels, R.layout.list_item_nav_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.mapMode.setAdapter(adapter);

        ArrayAdapter<CharSequence> truckTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.truck_type_labels, R.layout.list_item_nav_spinner);
        truckTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.truckType.setAdapter(truckTypeAdapter);
        // Every truck-type selection, including the one made while the dialog is being set up,
        // rebuilds the trailer-count choices.
        mBinding.truckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setTrailerCountAdapter();
            }
            public void onNothingSelected(AdapterView<?> parent) {
                setTrailerCountAdapter();
            }
        });

        ArrayAdapter<CharSequence> tunnelAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.tunnel_category_labels, R.layout.list_item_nav_spinner);
        tunnelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.tunnelCategory.setAdapter(tunnelAdapter);

        Bundle bundle = getArguments();
        // Without the options argument the views keep their layout defaults, and handleDone then
        // has no options object to fill.
        if (bundle != null && bundle.containsKey(NAV_OPTIONS_KEY)) {
            mNavigationOptions = bundle.getParcelable(NAV_OPTIONS_KEY);

            // Hide the simulation section and turn simulation off
            mBinding.debugSectionHeader.setVisibility(View.GONE);
            mBinding.simulationLayout.setVisibility(View.GONE);
            // Simulation is forced off, so the hidden checkbox starts unchecked and handleDone
            // writes false back.
            mNavigationOptions.useSimulation = false;

            mBinding.useSimulation.setChecked(mNavigationOptions.useSimulation);
            mBinding.satelliteView.setChecked(mNavigationOptions.showHybrid);
            mBinding.showTruckAttributes.setChecked(mNavigationOptions.showTruckRestrictions);

            // A null flag leaves the checkbox at its layout default, and handleDone then stores
            // that checkbox state, so a null becomes true or false.
            if (mNavigationOptions.routeOptions.avoidTollRoads != null) {
                mBinding.avoidTollRoads.setChecked(mNavigationOptions.routeOptions.avoidTollRoads);
            }
            if (mNavigationOptions.routeOptions.avoidDirtRoads != null) {
                mBinding.avoidDirtRoads.setChecked(mNavigationOptions.routeOptions.avoidDirtRoads);
            }
            if (mNavigationOptions.routeOptions.avoidTunnels != null) {
                mBinding.avoidTunnels.setChecked(mNavigationOptions.routeOptions.avoidTunnels);
            }

            if (mNavigationOptions.truck.height != null) {
                // Dimensions are shown as stored, so pressing Done without editing keeps the
                // same value.
                mBinding.truckHeight.setText(String.valueOf(mNavigationOptions.truck.height));
            }
            if (mNavigationOptions.truck.length != null) {
                mBinding.truckLength.setText(String.valueOf(mNavigationOptions.truck.length));
            }
            if (mNavigationOptions.truck.limitedWeight != null) {
                mBinding.truckWeight.setText(String.valueOf(mNavigationOptions.truck.limitedWeight));
            }
            if (mNavigationOptions.truck.weightPerAxle != null) {
                mBinding.weightPerAxle.setText(String.valueOf(mNavigationOptions.truck.weightPerAxle));
            }
            if (mNavigationOptions.truck.width != null) {
                mBinding.truckWidth.setText(String.valueOf(mNavigationOptions.truck.width));
            }

            // A null count is looked up as the empty string; indexOf returns -1 when no value
            // matches. The setTrailerCountAdapter call below sets this selection again, clamped to
            // zero.
            String count = mNavigationOptions.truck.trailerCount == null ? "" : mNavigationOptions.truck.trailerCount.toString();
            int tcnt = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values)).indexOf(count);
            mBinding.trailerCount.setSelection(tcnt);

            Set<String> hazardousSet;
            if (mNavigationOptions.truck.hazardousTypes != null) {
                // The stored hazardous types become a set, so each resource value can be checked
                // in constant time.
                hazardousSet = new HashSet<String>(Arrays.asList(mNavigationOptions.truck.hazardousTypes));
            } else {
                hazardousSet = new HashSet<String>();
            }
            // The TreeMap orders the entries by value string. For example, with stored types {a}
            // and resource values [b, a], the items are a=true and b=false.
            TreeMap<String, Boolean> itemMap = new TreeMap<>();

            for (String h : Arrays.asList(getResources().getStringArray(R.array.hazardous_values))) {
                itemMap.put(h, hazardousSet.contains(h));
            }
            // The listener does nothing; the selection is read only in handleDone, through
            // getSelectedItems.
            mBinding.hazardous.setItems(itemMap, new MultiSpinner.MultiSpinnerListener() {
                public void onItemsSelected(boolean[] selected) {
                }
            });

            // The map mode enum name is located in the values array, and its index is used as the
            // spinner position.
            String mode = mNavigationOptions.mapMode.name();
            int mm = Arrays.asList(getResources().getStringArray(R.array.map_mode_values)).indexOf(mode);
            mBinding.mapMode.setSelection(mm);

            String cat = mNavigationOptions.truck.tunnelCategory;
            int tunnel = Arrays.asList(getResources().getStringArray(R.array.tunnel_category_values)).indexOf(cat);
            mBinding.tunnelCategory.setSelection(tunnel);

            String type = mNavigationOptions.truck.type;
            int ttype = Arrays.asList(getResources().getStringArray(R.array.truck_type_values)).indexOf(type);
            mBinding.truckType.setSelection(ttype);

            // Builds the trailer-count adapter for the restored truck type right away, rather than
            // waiting for the selection listener to fire.
            setTrailerCountAdapter();
        }

        mBinding.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDone(v);
            }
        });

        // Back presses and touches outside the dialog do not dismiss it, so Done is the only way
        // out.
        setCancelable(false);

        return v;
    }

    /**
     * Writes every field into the same options object the fragment was given, then notifies the
     * callback. Dismissing first is fine because the views are still readable through the binding.
     */
    public void handleDone(View v) {
        Log.d(LOG_TAG, "handleDone()");
        dismiss();

        mNavigationOptions.useSimulation = mBinding.useSimulation.isChecked();
        mNavigationOptions.showHybrid = mBinding.satelliteView.isChecked();
        mNavigationOptions.showTruckRestrictions = mBinding.showTruckAttributes.isChecked();
        mNavigationOptions.routeOptions.avoidTollRoads = mBinding.avoidTollRoads.isChecked();
        mNavigationOptions.routeOptions.avoidDirtRoads = mBinding.avoidDirtRoads.isChecked();
        mNavigationOptions.routeOptions.avoidTunnels = mBinding.avoidTunnels.isChecked();

        String th = mBinding.truckHeight.getText().toString();
        // An empty field clears the dimension to null, and text that does not parse keeps the
        // previous value. For example, "4.2" stores 4.2f, while "4.2m" keeps the old height.
        if (th != null && th.length() > 0) {
            mNavigationOptions.truck.height = parseDimension(th, mNavigationOptions.truck.height);
        } else {
            mNavigationOptions.truck.height = null;
        }

        String tl = mBinding.truckLength.getText().toString();
        if (tl != null && tl.length() > 0) {
            mNavigationOptions.truck.length = parseDimension(tl, mNavigationOptions.truck.length);
        } else {
            mNavigationOptions.truck.length = null;
        }

        String tw = mBinding.truckWeight.getText().toString();
        if (tw != null && tw.length() > 0) {
            mNavigationOptions.truck.limitedWeight = parseDimension(tw, mNavigationOptions.truck.limitedWeight);
        } else {
            mNavigationOptions.truck.limitedWeight = null;
        }

        String twa = mBinding.weightPerAxle.getText().toString();
        if (twa != null && twa.length() > 0) {
            mNavigationOptions.truck.weightPerAxle = parseDimension(twa, mNavigationOptions.truck.weightPerAxle);
        } else {
            mNavigationOptions.truck.weightPerAxle = null;
        }

        String twi = mBinding.truckWidth.getText().toString();
        if (twi != null && twi.length() > 0) {
            mNavigationOptions.truck.width = parseDimension(twi, mNavigationOptions.truck.width);
        } else {
            mNavigationOptions.truck.width = null;
        }

        mNavigationOptions.truck.hazardousTypes = mBinding.hazardous.getSelectedItems();

        int mpos = mBinding.mapMode.getSelectedItemPosition();
        // Converts the selected position to its value string, and MapMode.create turns that string
        // into the enum.
        mNavigationOptions.mapMode = NavigationOptions.MapMode.create(Arrays.asList(getResources().getStringArray(R.array.map_mode_values)).get(mpos));

        int tpos = mBinding.tunnelCategory.getSelectedItemPosition();
        // Position 0 is skipped, so choosing the first entry leaves the stored tunnel category
        // unchanged.
        if (tpos > 0) {
            mNavigationOptions.truck.tunnelCategory = Arrays.asList(getResources().getStringArray(R.array.tunnel_category_values)).get(tpos);
        }

        int pos = mBinding.truckType.getSelectedItemPosition();
        // In the same way, the first truck type never overwrites the stored type.
        if (pos > 0) {
            mNavigationOptions.truck.type = Arrays.asList(getResources().getStringArray(R.array.truck_type_values)).get(pos);
        }

        int cpos = mBinding.trailerCount.getSelectedItemPosition();
        String strCnt;
        // Math.max turns an empty selection (-1) into the first type. The values array picked here
        // matches the adapter that setTrailerCountAdapter installed, so cpos indexes the right
        // list.
        if ("tractor_truck".equals(Arrays.asList(getResources().getStringArray(R.array.truck_type_values)).get(Math.max(pos, 0)))) {
            strCnt = Arrays.asList(getResources().getStringArray(R.array.tractor_trailer_count_values)).get(cpos);
        } else {
            strCnt = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values)).get(cpos);
        }
        // A value that is not an integer is logged, and the previous trailer count is kept.
        try {
            mNavigationOptions.truck.trailerCount = Integer.parseInt(strCnt);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Failed to convert trailer count to int: " + ex.getMessage());
        }

        // Without a callback, the edits are still applied to the options object in place.
        if (mCallback != null) {
            mCallback.onRouteOptionsFinished(mNavigationOptions);
        }
    }

    /**
     * Returns the previous value instead of throwing, so a single bad field does not stop the
     * other fields from being saved.
     */
    private static Float parseDimension(String text, Float previous) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException ex) {
            Log.w(LOG_TAG, "Failed to convert dimension to float: " + ex.getMessage());
            return previous;
        }
    }

    /**
     * Swaps the trailer-count spinner between the tractor list and the normal list. It re-selects
     * the stored count rather than the current choice, so changing the truck type resets the
     * spinner to the stored count, or to the first entry when that count is not in the new list.
     */
    private void setTrailerCountAdapter() {
        int pos = mBinding.truckType.getSelectedItemPosition();
        if (pos < 0) {
            pos = 0;
        }
        String type = Arrays.asList(getResources().getStringArray(R.array.truck_type_values)).get(pos);

        ArrayAdapter<CharSequence> trailerCountAdapter;
        if ("tractor_truck".equals(type)) {
            trailerCountAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.tractor_trailer_count_labels, R.layout.list_item_nav_spinner);
        } else {
            trailerCountAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.trailer_count_labels, R.layout.list_item_nav_spinner);
        }
        trailerCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.trailerCount.setAdapter(trailerCountAdapter);
        String count = mNavigationOptions.truck.trailerCount == null ? "" : mNavigationOptions.truck.trailerCount.toString();

        int tcnt;
        if ("tractor_truck".equals(type)) {
            tcnt = Arrays.asList(getResources().getStringArray(R.array.tractor_trailer_count_values)).indexOf(count);
        } else {
            tcnt = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values)).indexOf(count);
        }
        // indexOf returns -1 for a count that is missing from the chosen list, for example a
        // tractor-only count after switching to another truck type; this falls back to the first
        // entry.
        if (tcnt < 0) {
            tcnt = 0;
        }
        mBinding.trailerCount.setSelection(tcnt);
    }

    public interface RouteOptionsCallback {
        void onRouteOptionsFinished(NavigationOptions navigationOptions);
    }
}
