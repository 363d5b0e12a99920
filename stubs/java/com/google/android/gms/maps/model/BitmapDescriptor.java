package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps' BitmapDescriptor (play-services-maps renderer; the served 17.x lacks MapFragment.getMap()): keeps markers and camera, draws nothing. */
public final class BitmapDescriptor {
    final float mHue;
    final Bitmap mBitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        mHue = hue;
        mBitmap = bitmap;
    }
}
