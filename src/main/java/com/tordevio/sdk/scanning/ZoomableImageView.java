package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its image fitted to the view or, zoomed, at its own size around the
 * centre. It can show a line of helper text along its bottom edge, and carries an id callers use
 * to tell which row a recycled view now shows.
 */
public class ZoomableImageView extends ImageView {

    protected boolean mZoomed;
    protected boolean mShowHelperText;
    protected String mHelperText;
    protected int mImageId = -1;
    protected Paint mHelperPaint;

    public ZoomableImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        mHelperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHelperPaint.setColor(Color.WHITE);
        mHelperPaint.setTextAlign(Paint.Align.CENTER);
        mHelperPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mHelperPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setZoomed(boolean zoomed) {
        mZoomed = zoomed;
        setScaleType(zoomed ? ScaleType.CENTER : ScaleType.FIT_CENTER);
        invalidate();
    }

    public void setHelperText(boolean show, String text) {
        mShowHelperText = show;
        mHelperText = text;
        invalidate();
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public int getImageId() {
        return mImageId;
    }

    /**
     * Where the image is drawn within the view, in pixels.
     */
    public Rect getActualImageRect() {
        Rect rect = new Rect();
        Drawable d = getDrawable();
        if (d != null) {
            RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(bounds);
            bounds.offset(getPaddingLeft(), getPaddingTop());
            bounds.round(rect);
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowHelperText && mHelperText != null) {
            canvas.drawText(mHelperText, getWidth() / 2f, getHeight() - mHelperPaint.getTextSize(), mHelperPaint);
        }
    }
}
