/*
 * Builds the grid of action buttons shown for a load or a stop, and switches that area between the
 * buttons, a progress indicator and an error view. addButton creates one styled button per call,
 * sized to half the screen width. It wires the button's click to an intent from ActionHelper, with
 * an optional confirmation dialog, analytics and a request code for workflow actions, and it wires
 * the error view to a retry. The three visibility helpers each show one of action_layout,
 * action_progress and action_error and hide the other two; callers choose which state to show.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.res.ResourceManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility functions for displaying action buttons from Load workflows
 * or Stop workflows.
 */
public class ActionUtil {
    public static final int ACTION_BUTTON_WAIT_TIME = 20000;  // 20 seconds

    private static final String LOG_TAG = ActionUtil.class.getCanonicalName();

    /**
     * <p>
     *     Add a button to the grid layout in the parent layout corresponding to an action.
     *     The button is sized to half the screen width, less the margins.
     * </p>
     */
    public static void addButton(final Context ctx,
                                 final View parentLayout,
                                 final Action action,
                                 ResourceManager resMgr,
                                 final Load load,
                                 final int contentByMarginDp,
                                 int offsetByMarginDp,
                                 final Stop stop) {
        final GridLayout actionLayout = (GridLayout) parentLayout.findViewById(R.id.action_layout);

        // density turns the dp margins into pixels, and densityDpi picks and scales the icon.
        float density = ctx.getResources().getDisplayMetrics().density;
        int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;

        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;

        final int MARGIN = dpToPixels(density, contentByMarginDp);

        // Example: a 1080px-wide screen at density 3.0 with an 8dp margin and a 4dp offset gives
        // MARGIN 24 and a width of 540 - 48 - 12 = 480px.
        int buttonWidth = (screenWidth / 2) - (MARGIN * 2) - dpToPixels(density, offsetByMarginDp);

        Button button = new Button(ctx);
        // Clears any compound drawables; an icon is added further down only if one is cached.
        button.setCompoundDrawables(null, null, null, null);
        button.setPadding(MARGIN, 0, MARGIN, 0);
        button.setText(action.getLabel());

        // Set font size to 16sp so that it doesn't look smaller in comparison to other
        // views
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        button.setTextColor(ctx.getResources().getColor(R.color.foreground_document_widget_text));
        // A null transformation keeps the label's case exactly as given.
        button.setTransformationMethod(null);

        Drawable bg = new ColorDrawable(ctx.getResources().getColor(R.color.background_document_widget));
        if (action.getButtonColor() != null) {
            // A buttonColor string replaces the default enabled background, and Color.parseColor
            // accepts forms such as #RRGGBB.
            bg = new ColorDrawable(Color.parseColor(action.getButtonColor()));
        }
        // A state list uses the first entry that matches, so a pressed button shows the pressed
        // color even when a custom color is set.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ctx.getResources().getColor(R.color.background_document_widget_pressed)));
        sld.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(ctx.getResources().getColor(R.color.background_document_widget_disabled)));
        // Lowest priority, should be last
        sld.addState(new int[]{android.R.attr.state_enabled}, bg);
        button.setBackgroundDrawable(sld);

        if (action.getIcon() != null) {
            String url = action.getIcon().forDensity(densityDpi);
            // Only a bitmap that is already cached is used; if none is found, the button stays
            // text-only.
            final BitmapDrawable d = resMgr.loadCachedBitmapDrawable(url);
            if (d != null) {
                // Scale the icon for the screen density
                d.setTargetDensity(densityDpi);
                button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
        }

        // ctx must be an Activity, because both this cast and startActivityForResult below depend
        // on it.
        final Activity activity = (Activity) ctx;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built anew on each click from the action and load as they are at
                // that moment, and a null intent makes the click do nothing.
                Intent intent = ActionHelper.buildIntentForAction((Activity) ctx, action, load);

                if (intent != null) {
                    String prompt = action.getPromptText();

                    // With a prompt, the activity starts only on the positive button, through ctx,
                    // and no analytics event or result request is made.
                    if (prompt != null) {

                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ctx.startActivity(intent);
                                        break;
                                    default:
                                }
                            }
                        };

                        SimpleAlert.getBuilder(ctx, null, prompt)
                                .setPositiveButton(action.getPromptYes() == null ? ctx.getString(R.string.action_yes) : action.getPromptYes(), dialogListener)
                                .setNegativeButton(action.getPromptNo() == null ? ctx.getString(R.string.action_no) : action.getPromptNo(), dialogListener)
                                .show();

                    } else {

                        Map<String, String> params = new HashMap<>();

                        // The event name and parameter key depend on whether this button belongs
                        // to a stop or to the load itself.
                        if (stop != null) {
                            params.put("STOP_ACTION_TYPE", action.getType().name());
                            Analytics.logEvent(Analytics.LoadsEvent.STOP_ACTION, params);
                        } else {
                            params.put("LOAD_ACTION_TYPE", action.getType().name());
                            Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ACTION, params);
                        }

                        // Workflow actions start for a result so the caller's result handler can
                        // react to them; other actions simply start.
                        if (!action.isWorkflowAction()) {
                            activity.startActivity(intent);
                        } else {
                            if (stop != null) {
                                // The request code is STOP_ACTION_BUTTON_RESULT_ID plus the stop
                                // number, so stop 3 gives 7003. getStopNumber must not be null.
                                // Result handlers must match these codes and the one used below.
                                activity.startActivityForResult(intent, (int) (LoadDetailActivity.STOP_ACTION_BUTTON_RESULT_ID + stop.getStopNumber().longValue()));
                            } else {
                                // All load-level workflow actions share this one fixed request
                                // code.
                                activity.startActivityForResult(intent, LoadDetailActivity.LOAD_ACTION_BUTTON_RESULT_ID);
                            }
                        }
                    }
                }
            }
        });

        View actionError = parentLayout.findViewById(R.id.action_error);
        // The error view works as a retry: it stamps the stop, or else the load, with the current
        // time and shows progress, but it does not launch the intent itself.
        actionError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stop != null) {
                    stop.setActionTriggered(new Date());
                } else if (load != null) {
                    load.setActionTriggered(new Date());
                }
                showActionProgress(parentLayout);
                Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_RETRY);
            }
        });

        // Workaround needed to adjust grid view button sizes
        LinearLayout dummy = new LinearLayout(ctx);
        dummy.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The width is set on the wrapper, which has MARGIN padding on every side, so the button
        // inside is buttonWidth minus 2 * MARGIN wide, for example 480 - 48 = 432px.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        dummy.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

        actionLayout.addView(dummy, params);
    }

    /**
     * Unlike the other two helpers, this one does not catch exceptions, so a view that lacks any
     * of the three ids throws from here.
     */
    public static void showActionProgress(View view) {
        Log.d(LOG_TAG, "showActionProgress()");
        view.findViewById(R.id.action_layout).setVisibility(View.GONE);
        view.findViewById(R.id.action_error).setVisibility(View.GONE);
        view.findViewById(R.id.action_progress).setVisibility(View.VISIBLE);
    }

    public static void hideActionProgress(View view) {
        Log.d(LOG_TAG, "hideActionProgress()");
        // Failures, such as a view without these ids, are logged at info level and otherwise
        // ignored.
        try {
            view.findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.action_progress).setVisibility(View.GONE);
            view.findViewById(R.id.action_error).setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Error hiding Action Progress: " + ex.getMessage());
        }
    }

    public static void showActionError(View view) {
        Log.d(LOG_TAG, "showActionError()");
        try {
            view.findViewById(R.id.action_error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.action_layout).setVisibility(View.GONE);
            view.findViewById(R.id.action_progress).setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Error showing action error: " + ex.getMessage());
        }
    }

    protected static int dpToPixels(float density, int dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 5dp at density
        // 1.5 gives 7.5 + 0.5 = 8px.
        return (int) (dp * density + 0.5f);
    }
}
