package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for Google Maps' CameraUpdate (play-services-maps renderer; the served 17.x lacks MapFragment.getMap()): keeps markers and camera, draws nothing. */
public final class CameraUpdate {
    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera this update leads to on a map view of the given size in pixels. */
    CameraPosition apply(int width, int height) {
        if (mBounds == null) {
            return mPosition;
        }
        if (width <= 2 * mPadding || height <= 2 * mPadding) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double lngSpan = Math.max(mBounds.northeast.longitude - mBounds.southwest.longitude, 1e-9);
        double latSpan = Math.max(mercatorY(mBounds.northeast.latitude) - mercatorY(mBounds.southwest.latitude), 1e-9);
        double zoomX = Math.log((width - 2.0 * mPadding) / 256.0 * 360.0 / lngSpan) / Math.log(2);
        double zoomY = Math.log((height - 2.0 * mPadding) / 256.0 * 2 * Math.PI / latSpan) / Math.log(2);
        return new CameraPosition(mBounds.getCenter(), (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY))));
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }
}
