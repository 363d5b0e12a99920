/*
 * Draws a crop guide over the view when the guide flag is on, and nothing otherwise. The guide is
 * a viewport of a fixed height-to-width ratio, centred in the view and sized to 90% of whichever
 * side limits it, with its top corners pulled inward. The corner points are passed to CropBounds,
 * which converts and draws them with a grey border and a dark background. The guide colour comes
 * from the layout's "gridColor" attribute, and calling setShowsCropGuide repaints the view.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A View that wraps some cropping indicators
 */
public class Scanbox extends View {

    /**
     * Starts false, so onDraw draws nothing until setShowsCropGuide(true) is called.
     */
    protected boolean showsCropGuide;
    /**
     * Stays 0 when the view is built with the Context-only constructor, because initAttrs is not
     * run then.
     */
    protected int mGridColor;

    /**
     * Whether the device is treated as naturally portrait.
     */
    private static final boolean mIsPortrait = true;

    public Scanbox(Context context) {
        super(context);
    }

    public Scanbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public Scanbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    /**
     * Fetch attributes from the passed attrs or apply default values
     *
     * @param attrs
     */
    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            String appNamespace = "http://schemas.android.com/apk/res-auto";
            // The default applies when the layout sets no gridColor in the app namespace.
            mGridColor = attrs.getAttributeIntValue(appNamespace, "gridColor", 0x00FFFFFF);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.showsCropGuide) {
            int windowWidth = this.getWidth();
            int windowHeight = this.getHeight();
            double windowRatio = (float) windowWidth / windowHeight;
            int croppingHorzMarginPx;
            int croppingVertMarginPx;

            int viewportHeight;
            int viewportWidth;

            double paperRatio = 1.294;

            // A view wider than the viewport shape is limited by its height; for example,
            // 1000x1000 gives a ratio of 1, above 1/1.294 ≈ 0.773, so the viewport is 900 high and
            // (int)(900/1.294) = 695 wide.
            if (windowRatio > 1 / paperRatio) {
                // centered vertically
                viewportHeight = (int) (0.9 * windowHeight);
                viewportWidth = (int) (((double) viewportHeight) / paperRatio);

            } else {
                // centered horizontally
                viewportWidth = (int) (0.9 * windowWidth);
                // For example, 1000x1500 gives a ratio of about 0.667, so the viewport is 900 wide
                // and (int)(900*1.294) = 1164 high, with a horizontal margin of 50 and a vertical
                // margin of 168.
                viewportHeight = (int) (((double) viewportWidth) * paperRatio);

            }

            croppingHorzMarginPx = (windowWidth - viewportWidth) / 2;
            croppingVertMarginPx = (windowHeight - viewportHeight) / 2;

            // Only the top two corners are moved inward by this inset (4% of the view height), so
            // the guide is drawn as a trapezoid.
            int cropBrackets = (int) (0.04 * windowHeight);

            int[] points = new int[]{
                    croppingHorzMarginPx + cropBrackets, croppingVertMarginPx,
                    windowWidth - croppingHorzMarginPx - cropBrackets, croppingVertMarginPx,
                    windowWidth - croppingHorzMarginPx, windowHeight - croppingVertMarginPx,
                    croppingHorzMarginPx, windowHeight - croppingVertMarginPx
            };

            Log.d("DriveAxle Scanbox", "Drawing scanbox points: " + points[0] + ", " + points[1] + "  "
                    + points[2] + ", " + points[3] + "  " + points[4] + ", " + points[5] + "  "
                    + points[6] + ", " + points[7]);

            // The points are paired with the view size here, then converted against the canvas
            // size before drawing.
            CropBounds cb = CropBounds.fromIntArray(points, windowWidth, windowHeight);
            CropBounds.CropBoundsDrawOptions opts = new CropBounds.CropBoundsDrawOptions(this.getContext(), mGridColor).withoutDecoration().withBorder(5, Color.rgb(150, 150, 150)).withBackground(Color.BLACK, 0.9);
            cb.convertFromFractionalToAbsolute(canvas.getWidth(), canvas.getHeight()).drawToCanvas(canvas, opts);
        }
    }

    public void setShowsCropGuide(boolean shows) {
        this.showsCropGuide = shows;
        // Invalidating schedules onDraw, so the change shows on the next frame.
        this.invalidate();
    }

}
