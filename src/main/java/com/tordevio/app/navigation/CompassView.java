package com.tordevio.app.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round compass button whose needle points north on a map turned to the given heading. In a
 * CoordinatorLayout it moves out of the way of a top snackbar (CompassViewBehavior).
 */
@CoordinatorLayout.DefaultBehavior(CompassViewBehavior.class)
public class CompassView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mNeedle = new Path();
    private float mHeading;

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The map's heading in degrees clockwise from north; the needle turns the other way.
     */
    public void setHeading(float heading) {
        if (heading != mHeading) {
            mHeading = heading;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, mPaint);

        canvas.save();
        canvas.rotate(-mHeading, cx, cy);
        float w = r * 0.25f;
        float h = r * 0.75f;
        mNeedle.reset();
        mNeedle.moveTo(cx, cy - h);
        mNeedle.lineTo(cx + w, cy);
        mNeedle.lineTo(cx - w, cy);
        mNeedle.close();
        mPaint.setColor(Color.RED);
        canvas.drawPath(mNeedle, mPaint);
        mNeedle.reset();
        mNeedle.moveTo(cx, cy + h);
        mNeedle.lineTo(cx + w, cy);
        mNeedle.lineTo(cx - w, cy);
        mNeedle.close();
        mPaint.setColor(Color.GRAY);
        canvas.drawPath(mNeedle, mPaint);
        canvas.restore();
    }
}
