/*
 * Picasso transformation that paints one drawable resource, scaled, over the middle of each loaded
 * bitmap; the resource id and the scale together make up its cache key.
 */
package com.tordevio.app.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Draws a drawable (such as a play button) over the centre of each loaded image, at its intrinsic
 * size times the scale factor.
 */
public class CenterOverlayTransformation implements Transformation {
    private final int mOverlayResId;
    private final Context mContext;
    private final float mScale;

    public CenterOverlayTransformation(int overlayResId, Context context, float scale) {
        mOverlayResId = overlayResId;
        mContext = context.getApplicationContext();
        mScale = scale;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Drawing on a Canvas needs a mutable bitmap, so an immutable source is first copied as
        // ARGB_8888 and the original is recycled, as Picasso expects when a different bitmap is
        // returned.
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (result != source) {
            source.recycle();
        }
        Drawable overlay = ContextCompat.getDrawable(mContext, mOverlayResId);
        if (overlay != null) {
            int width = Math.round(overlay.getIntrinsicWidth() * mScale);
            int height = Math.round(overlay.getIntrinsicHeight() * mScale);
            // Centring example: a 200-wide image with a 48-wide overlay at scale 2 gives width 96
            // and left (200 - 96) / 2 = 52; an overlay wider than the image gets a negative offset
            // and is clipped.
            int left = (result.getWidth() - width) / 2;
            int top = (result.getHeight() - height) / 2;
            overlay.setBounds(left, top, left + width, top + height);
            overlay.draw(new Canvas(result));
        }
        return result;
    }

    @Override
    public String key() {
        // Two transformations with the same resource and scale share cached results.
        return "centerOverlay(" + mOverlayResId + "," + mScale + ")";
    }
}
