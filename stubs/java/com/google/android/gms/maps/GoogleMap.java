/*
 * Keeps markers, the camera, the map type and one camera listener in memory. moveCamera and
 * animateCamera work out the new camera from the view's size and call the listener on the calling
 * thread. setMyLocationEnabled skips the location-permission check that Google Maps makes.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' GoogleMap (play-services-maps renderer; the served 17.x lacks MapFragment.getMap()): keeps markers and camera, draws nothing. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener mCameraListener;
    private int mMapType = MAP_TYPE_NORMAL;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mView.getWidth(), mView.getHeight());
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
        }
    }

    /** Nothing is drawn, so an animation ends where it starts: at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** No location layer is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }
}
