package com.here.android.mpa.common;

import android.graphics.Bitmap;

/** Stand-in for the HERE SDK's Image (map engine, not served): plain, called members only. */
public class Image {
    public enum Type { IMAGE, SVG }

    private Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Type getType() {
        return Type.IMAGE;
    }

    public long getWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    public long getHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    public Bitmap getBitmap(int width, int height) {
        return mBitmap == null ? null : Bitmap.createScaledBitmap(mBitmap, width, height, true);
    }
}
