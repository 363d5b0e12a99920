package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/** Stand-in for the HERE SDK's MapMarker (map engine and renderer, not served): plain, called members only. */
public class MapMarker extends MapObject {
    private Image mIcon = new Image();
    private GeoCoordinate mCoordinate = new GeoCoordinate(Double.NaN, Double.NaN);
    private String mTitle;

    public MapMarker() {
    }

    /** A default marker icon in the given hue; the stand-in draws none. */
    public MapMarker(float hue) {
    }

    @Override
    public Type getType() {
        return Type.MARKER;
    }

    public MapMarker setIcon(Image icon) {
        mIcon = icon;
        return this;
    }

    public Image getIcon() {
        return mIcon;
    }

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
        return this;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public MapMarker setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public MapMarker setAnchorPoint(PointF anchor) {
        return this;
    }

    public boolean showInfoBubble() {
        return false;
    }
}
