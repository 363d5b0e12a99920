/*
 * Describes a page's four corners within an image, as fractions of its size or as pixels, and
 * converts, draws and parcels them. fromIntArray builds fractional bounds from pixel coordinates
 * and clamps them with normalize. convertFromFractionalToAbsolute and alignToRect derive new
 * bounds through transformed, and drawToCanvas paints those points as pixels. toString and the
 * parcel format share the corners() order: top left, top right, bottom right, bottom left.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The four corners of a page within its image. Fractional bounds hold fractions of the image's
 * width and height (0..1); absolute ones hold pixels.
 */
public class CropBounds implements Parcelable {

    /**
     * A corner whose units depend on the owning bounds' fractional flag.
     */
    public static class CropPoint {
        @Expose public float x;
        @Expose public float y;

        public CropPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * How drawToCanvas draws: the area outside the corners is dimmed with the background colour at
     * backgroundOpacity, and the border, the rule-of-thirds grid and the corner dots are optional.
     */
    public static class CropBoundsDrawOptions {
        /**
         * A fraction of full alpha; 0.5 becomes alpha 128 in drawToCanvas.
         */
        public float backgroundOpacity = 0.5f;
        public int backgroundColor = Color.BLACK;
        public boolean drawDots = true;
        public boolean drawGrid = true;
        public boolean drawBorder = true;
        public int gridColor;
        public int borderColor;
        public float borderWidth;
        public float dotRadius;

        /**
         * Sizes are in dp scaled by screen density; for example, at density 2 the border is 4 px
         * wide and dots have a 16 px radius. The border takes the grid colour until withBorder
         * changes it.
         */
        public CropBoundsDrawOptions(Context context, int gridColor) {
            float density = context.getResources().getDisplayMetrics().density;
            this.gridColor = gridColor;
            this.borderColor = gridColor;
            this.borderWidth = 2 * density;
            this.dotRadius = 8 * density;
        }

        /**
         * Each builder changes this same options object and returns it, so calls chain, and any
         * other holder of the object sees the change.
         */
        public CropBoundsDrawOptions withoutDecoration() {
            drawDots = false;
            drawGrid = false;
            drawBorder = false;
            return this;
        }

        /**
         * The width is used in pixels as given, not scaled by density.
         */
        public CropBoundsDrawOptions withBorder(int width, int color) {
            drawBorder = true;
            borderWidth = width;
            borderColor = color;
            return this;
        }

        /**
         * Opacity is taken as 0..1 and becomes an alpha of round(255 * opacity) when drawing.
         */
        public CropBoundsDrawOptions withBackground(int color, double opacity) {
            backgroundColor = color;
            backgroundOpacity = (float) opacity;
            return this;
        }
    }

    /**
     * True when the corners are fractions of width and height, false when they are pixels.
     */
    @Expose public boolean fractional;
    @Expose public CropPoint topLeft;
    @Expose public CropPoint topRight;
    @Expose public CropPoint bottomLeft;
    @Expose public CropPoint bottomRight;

    public CropBounds() {
    }

    /**
     * Fractional bounds from absolute corners given clockwise from the top left as x,y pairs
     * (top left, top right, bottom right, bottom left) in an area of width x height.
     */
    public static CropBounds fromIntArray(int[] points, int width, int height) {
        // The array needs at least eight entries. For example, {10,20, 90,20, 90,180, 10,180} in
        // 100x200 gives a top left of 0.1,0.1 and a bottom right of 0.9,0.9.
        CropBounds cb = new CropBounds();
        cb.fractional = true;
        cb.topLeft = new CropPoint((float) points[0] / width, (float) points[1] / height);
        cb.topRight = new CropPoint((float) points[2] / width, (float) points[3] / height);
        cb.bottomRight = new CropPoint((float) points[4] / width, (float) points[5] / height);
        cb.bottomLeft = new CropPoint((float) points[6] / width, (float) points[7] / height);
        // Clamps corners that fall outside the area; for example, -5 px becomes 0.
        cb.normalize();
        return cb;
    }

    /**
     * The array holds the live points, not copies, so changing an element changes these bounds.
     */
    protected CropPoint[] corners() {
        return new CropPoint[] { topLeft, topRight, bottomRight, bottomLeft };
    }

    /**
     * Keeps fractional corners inside the image.
     */
    public void normalize() {
        if (fractional) {
            for (CropPoint p : corners()) {
                // For example, 1.2 becomes 1 and -0.1 becomes 0; absolute bounds are left
                // unchanged.
                p.x = Math.max(0f, Math.min(1f, p.x));
                p.y = Math.max(0f, Math.min(1f, p.y));
            }
        }
    }

    /**
     * Each corner maps to (x * scaleX + dx, y * scaleY + dy) in a fresh CropPoint, so the source
     * bounds never change; no clamping is done.
     */
    protected CropBounds transformed(boolean toFractional, float scaleX, float scaleY, float dx, float dy) {
        CropBounds cb = new CropBounds();
        cb.fractional = toFractional;
        cb.topLeft = new CropPoint(topLeft.x * scaleX + dx, topLeft.y * scaleY + dy);
        cb.topRight = new CropPoint(topRight.x * scaleX + dx, topRight.y * scaleY + dy);
        cb.bottomRight = new CropPoint(bottomRight.x * scaleX + dx, bottomRight.y * scaleY + dy);
        cb.bottomLeft = new CropPoint(bottomLeft.x * scaleX + dx, bottomLeft.y * scaleY + dy);
        return cb;
    }

    /**
     * New absolute bounds in pixels of a width x height image; absolute bounds are copied as they
     * are.
     */
    public CropBounds convertFromFractionalToAbsolute(int width, int height) {
        // A scale of 1 for bounds that are already absolute yields a copy. For example, a
        // fractional top left of 0.1,0.1 on 1000x2000 becomes 100,200; the result is always marked
        // absolute.
        return transformed(false, fractional ? width : 1, fractional ? height : 1, 0, 0);
    }

    /**
     * New bounds moved by the rect's top left corner, from image to view coordinates.
     */
    public CropBounds alignToRect(Rect rect) {
        // Adds the offset without scaling and keeps the fractional flag; for example, a corner at
        // 100,200 with the rect at 20,30 moves to 120,230.
        return transformed(fractional, 1, 1, rect.left, rect.top);
    }

    public void drawToCanvas(Canvas canvas, CropBoundsDrawOptions options) {
        // The whole canvas is the area to dim.
        drawToCanvas(canvas, options, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
    }

    /**
     * Draws absolute bounds; the dimmed background covers the part of the area outside them.
     */
    public void drawToCanvas(Canvas canvas, CropBoundsDrawOptions options, Rect area) {
        // The quad runs clockwise through the corners and closes back to the top left; its points
        // are used directly as canvas pixels.
        Path quad = new Path();
        quad.moveTo(topLeft.x, topLeft.y);
        quad.lineTo(topRight.x, topRight.y);
        quad.lineTo(bottomRight.x, bottomRight.y);
        quad.lineTo(bottomLeft.x, bottomLeft.y);
        quad.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path outside = new Path();
        // Under the even-odd rule, the area rectangle plus the quad fills only where they don't
        // overlap, so the page inside the corners stays undimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(area.left, area.top, area.right, area.bottom, Path.Direction.CW);
        outside.addPath(quad);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.backgroundColor);
        // Set after setColor because setColor also replaces the alpha; for example, opacity 0.5
        // gives 128.
        paint.setAlpha(Math.round(255 * options.backgroundOpacity));
        canvas.drawPath(outside, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (options.drawGrid) {
            paint.setColor(options.gridColor);
            paint.setStrokeWidth(1);
            // i = 1 and 2 give t = 1/3 and 2/3. Each pass draws one line from the top edge to the
            // bottom edge and one from the left edge to the right edge, forming a 3x3 grid that
            // follows the quad's shape.
            for (int i = 1; i < 3; i++) {
                float t = i / 3f;
                canvas.drawLine(lerp(topLeft.x, topRight.x, t), lerp(topLeft.y, topRight.y, t),
                        lerp(bottomLeft.x, bottomRight.x, t), lerp(bottomLeft.y, bottomRight.y, t), paint);
                canvas.drawLine(lerp(topLeft.x, bottomLeft.x, t), lerp(topLeft.y, bottomLeft.y, t),
                        lerp(topRight.x, bottomRight.x, t), lerp(topRight.y, bottomRight.y, t), paint);
            }
        }
        if (options.drawBorder) {
            paint.setColor(options.borderColor);
            paint.setStrokeWidth(options.borderWidth);
            // The stroke style set before the grid is still in effect here.
            canvas.drawPath(quad, paint);
        }
        if (options.drawDots) {
            // Dots are filled in the grid colour and drawn last, so they sit on top of the border
            // and grid.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.gridColor);
            for (CropPoint p : corners()) {
                canvas.drawCircle(p.x, p.y, options.dotRadius, paint);
            }
        }
    }

    /**
     * t = 0 gives a and t = 1 gives b; for example, lerp(0, 90, 1/3) is 30.
     */
    protected static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<CropBounds fractional=").append(fractional);
        for (CropPoint p : corners()) {
            sb.append(' ').append(p.x).append(',').append(p.y);
        }
        return sb.append('>').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match createFromParcel: the flag as an int, then x and y for each corner
        // in corners() order.
        out.writeInt(fractional ? 1 : 0);
        for (CropPoint p : corners()) {
            out.writeFloat(p.x);
            out.writeFloat(p.y);
        }
    }

    public static final Parcelable.Creator<CropBounds> CREATOR = new Parcelable.Creator<CropBounds>() {
        @Override
        public CropBounds createFromParcel(Parcel in) {
            CropBounds cb = new CropBounds();
            // Reads back in exactly the order writeToParcel wrote.
            cb.fractional = in.readInt() != 0;
            cb.topLeft = new CropPoint(in.readFloat(), in.readFloat());
            cb.topRight = new CropPoint(in.readFloat(), in.readFloat());
            cb.bottomRight = new CropPoint(in.readFloat(), in.readFloat());
            cb.bottomLeft = new CropPoint(in.readFloat(), in.readFloat());
            return cb;
        }

        @Override
        public CropBounds[] newArray(int size) {
            return new CropBounds[size];
        }
    };
}
