/*
 * Holds one point of interest for distance-based alerts: its coordinate, type, title and an alert
 * status. The status starts at NONE and changes only through updateStatus. updateStatus sets any
 * value without checking order, so the caller must step it through FIRST_PASS, SECOND_PASS and
 * DONE.
 */
package com.tordevio.app.navigation;

import com.here.android.mpa.common.GeoCoordinate;

public class PoiAlert {

    public static float FIRST_PASS_METERS = 8046.0f;  // 5 miles first alert
    public static float SECOND_PASS_METERS = 1700.0f; // about 1 mile second alert

    private GeoCoordinate mCoordinate;
    private String mPoiType;
    private String mTitle;
    private AlertStatus mStatus;

    public enum AlertStatus {
        NONE,
        FIRST_PASS,  // at 5 miles
        SECOND_PASS, // at about 1 mile
        DONE
    }

    public PoiAlert(GeoCoordinate coord, String type, String title) {
        mCoordinate = coord;
        mPoiType = type;
        mTitle = title;
        mStatus = AlertStatus.NONE;
    }

    public void updateStatus(AlertStatus newStatus) {
        mStatus = newStatus;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public String getType() {
        return mPoiType;
    }

    public String getTitle() {
        return mTitle;
    }

    public AlertStatus getStatus(){
        return mStatus;
    }
}
