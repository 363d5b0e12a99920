package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the HERE SDK's CoreRouter (map engine, not served): plain, called members only. */
public class CoreRouter {
    public interface Listener {
        void onProgress(int percent);

        void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
    }

    public void setDynamicPenalty(DynamicPenalty penalty) {
    }

    /** There is no routing engine here: every calculation ends with NO_CONNECTIVITY. */
    public void calculateRoute(RoutePlan plan, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCalculateRouteFinished(new ArrayList<RouteResult>(), RoutingError.NO_CONNECTIVITY);
            }
        });
    }
}
