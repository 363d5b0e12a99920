/*
 * Builds an alert dialog that explains why a route calculation failed, from the routing error and
 * route result given to the constructor. onCreate picks a message and at most one positive button
 * from the error kind, and only then calls super.onCreate. show logs the error name to analytics
 * every time the dialog is shown. Each button calls the matching Callback method, if one has been
 * set through setCallback, and then cancels the dialog. The callback is read at click time, so it
 * can be set any time before a click.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.HashMap;

public class RouteErrorDialog extends AlertDialog {

    private RouteResult mResult;
    private RoutingError mError;
    private Callback mCallback;

    public RouteErrorDialog(Context contex, RouteResult result, RoutingError error) {
        super(contex);
        mResult = result;
        mError = error;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getContext().getResources().getString(R.string.nav_sorry));
        Resources resources = getContext().getResources();
        String message;
        boolean showRetry = false;
        // Four connectivity-type errors share one message, and only they offer Retry; the two
        // graph-disconnected errors get their own texts and no Retry.
        switch (mError) {
            case NETWORK_COMMUNICATION:
            case INVALID_OPERATION:
            case NO_CONNECTIVITY:
            case REQUEST_TIMEOUT:
                message = resources.getString(R.string.error_route_no_connectivity);
                showRetry = true;
                break;
            case GRAPH_DISCONNECTED:
                message = resources.getString(R.string.error_route_graph_diconnected);
                break;
            case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                message = resources.getString(R.string.error_route_graph_disconnected_options);
                break;
            case VIOLATES_OPTIONS:
                // given route options violated
                StringBuilder sbuilder = new StringBuilder();
                // Joins the translated violations with comma separators, so two violations A and B
                // give "A, B", and puts that list into the violations message.
                for (RouteResult.ViolatedOption vo : mResult.getViolatedOptions()) {
                    if (sbuilder.length() > 0) {
                        sbuilder.append(", ");
                    }
                    sbuilder.append(NavigationUtil.translateViolation(getContext(), vo));
                }
                message = resources.getString(R.string.error_route_violations, sbuilder.toString());
                break;
            default:
                // Any other error falls back to a generic message that contains the enum constant
                // name, for example ROUTE_CORRUPTED.
                message = resources.getString(R.string.error_route_message, mError.name());
                break;
        }
        // set dialog message
        setMessage(message);
        setCancelable(true);
        // Retry takes priority; Route anyway is offered only when the error is not a connectivity
        // one and the result still carries a route.
        if (showRetry) {
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.nav_retry),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (mCallback != null) {
                                mCallback.onRetry();
                            }
                            cancel();
                        }
                    });
        } else if (mResult != null && mResult.getRoute() != null) {
            setButton(DialogInterface.BUTTON_POSITIVE,
                    resources.getString(R.string.nav_route_anyway),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mCallback != null) {
                                mCallback.onRouteAnyway();
                            }
                            cancel();
                        }
                    }
            );
        }
        // Cancel is added in every case, so the dialog always has at least one button.
        setButton(DialogInterface.BUTTON_NEGATIVE,
                getContext().getResources().getString(R.string.nav_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                        dialog.cancel();
                    }
                });

        // Title, message and buttons are all set before AlertDialog installs its content here, so
        // they appear in the first layout.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Each call to show logs one ROUTE_ERROR event with the error name as its only parameter,
        // so showing the dialog again logs the error again.
        super.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("ROUTE_ERROR_TYPE", mError.name());
        Analytics.logEvent(Analytics.NavigationEvent.ROUTE_ERROR, params);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onRetry();

        void onRouteAnyway();

        void onCancel();
    }

}
