/*
 * Keeps a Matrix that maps the drawable onto the view, and mZoom, the scale against the fitted
 * image. fitImage resets both when the image or the view size changes. The scale listener
 * multiplies in a clamped factor and one-finger moves add translations, and each step is followed
 * by applyMatrix so the image edges stay covered.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user zooms with two fingers (1x to 4x of the fitted size) and pans with one.
 * A new image, or a new view size, starts fitted and centred.
 */
public class TouchImageView extends ImageView {

    /**
     * Relative to the fitted size, not to the image's own pixels.
     */
    protected static final float MAX_ZOOM = 4f;

    protected final Matrix mMatrix = new Matrix();
    protected float mZoom = 1f;
    protected float mLastX, mLastY;
    protected ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX is needed for setImageMatrix to take effect, since the other scale types lay the
        // image out themselves.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps mZoom within 1 to MAX_ZOOM. At mZoom 3 a factor of 1.5 becomes 4/3, giving
                // 4. At mZoom 1.2 a factor of 0.5 becomes 1/1.2, giving 1.
                float factor = Math.max(1f / mZoom, Math.min(MAX_ZOOM / mZoom, detector.getScaleFactor()));
                mZoom *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set an image before this view's fields exist.
        if (mScaleDetector != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Fits the image inside the view, centred, at zoom 1. */
    protected void fitImage() {
        Drawable d = getDrawable();
        mZoom = 1f;
        mMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            // For example, a 1000 by 2000 image in a 500 by 500 view scales by 0.25 to 250 by 500,
            // with an x offset of 125.
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    /** Keeps the image from leaving a gap at an edge it covers, and centres it where it doesn't. */
    protected void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
            mMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    protected static float correction(float start, float end, int size) {
        if (end - start <= size) {
            // When the image fits, it is centred: a 300-wide image at 50 in a 500 view moves by
            // 100 - 50 = 50.
            return (size - (end - start)) / 2 - start;
        }
        // When the image is larger, an edge that leaves a gap is pulled back to the border; for
        // example, start -400, end 400 and size 500 give 100.
        return start > 0 ? -start : (end < size ? size - end : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no panning while pinching or with several fingers, but the last
                // position is still updated so panning resumes without a jump.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Takes the position of a finger that stays down, so the next move is measured
                // from it instead of from the lifted one.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
        }
        return true;
    }
}
