/*
 * Anchor setters ignore their arguments.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker (play-services-maps renderer; the served 17.x lacks MapFragment.getMap()): keeps markers and camera, draws nothing. */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private BitmapDescriptor mIcon;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setAnchor(float u, float v) {
    }

    public void setInfoWindowAnchor(float u, float v) {
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Other markers keep their shown flag, unlike Google Maps, which shows one info window at a
     * time.
     */
    public void showInfoWindow() {
        mInfoWindowShown = mVisible;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
