/*
 * Checks the native image-score and autocrop libraries through ImageManager and CropManager on
 * bitmaps drawn in the test: a checkerboard, sharp and blurred, for the quality score, and a
 * tilted light quadrilateral on a dark ground, plus a flat gray image, for corner detection.
 */
package com.tordevio.sdk.scanning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The native image-score and autocrop libraries, through ImageManager and CropManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageAnalysisTest {

    /** A 200x200 checkerboard of 8-pixel squares, box-blurred over (2r+1)^2 pixels. */
    private static Bitmap checkerboard(int r) {
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int sum = 0;
                for (int j = -r; j <= r; j++) {
                    for (int i = -r; i <= r; i++) {
                        // The square parity is (x+8)/8 plus (y+8)/8: even is light (230), odd is
                        // dark (40). The +8 keeps the dividend positive for offsets down to -6, so
                        // integer division never rounds toward zero across the edge. E.g. x=0, y=0
                        // gives 1+1=2, light; x=8 gives 2+1=3, dark.
                        sum += ((x + i + 8) / 8 + (y + j + 8) / 8) % 2 == 0 ? 230 : 40;
                    }
                }
                // Averaging the (2r+1)^2 samples is the box blur: r=0 keeps hard 230/40 edges,
                // while r=6 averages 169 samples so each edge ramps over 13 pixels.
                int v = sum / ((2 * r + 1) * (2 * r + 1));
                pixels[y * 200 + x] = Color.rgb(v, v, v);
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void qualityScoreTellsSharpFromBlurred() {
        ImageManager imageManager = new ImageManager();
        // The sharp board must score above 0.7 and the r=6 blur below 0.4.
        assertTrue(imageManager.scoreImageQuality(checkerboard(0)) > 0.7f);
        assertTrue(imageManager.scoreImageQuality(checkerboard(6)) < 0.4f);
    }

    @Test
    public void cropCornersOfLightPageOnDarkBackground() {
        // A tilted page, corners clockwise from top-left, on a dark 320x240 picture.
        int[] page = {60, 30, 270, 45, 250, 220, 40, 200};
        int[] pixels = new int[320 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                boolean inside = true;
                for (int k = 0; k < 8; k += 2) {
                    int ax = page[k], ay = page[k + 1], bx = page[(k + 2) % 8], by = page[(k + 3) % 8];
                    // Cross product of edge a to b with a to the pixel; with corners clockwise in
                    // y-down coordinates it is non-negative on the inner side of every edge, so
                    // only pixels inside or on the border stay inside. E.g. centre (155,124)
                    // against the top edge: 210*94 - 15*95 = 18315.
                    inside &= (bx - ax) * (y - ay) - (by - ay) * (x - ax) >= 0;
                }
                pixels[y * 320 + x] = inside ? Color.rgb(225, 225, 215) : Color.rgb(50, 45, 40);
            }
        }
        CropManager cropManager = new CropManager(new Rect(0, 0, 320, 240));
        int[] corners = new int[8];
        assertTrue(cropManager.findCropCorners(320, 240,
                Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888), corners));
        // The detected corners must equal the drawn ones exactly, in the same
        // clockwise-from-top-left order.
        assertArrayEquals(page, corners);

        Bitmap blank = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        // A flat gray image has no page edge, so no corners may be reported.
        assertFalse(cropManager.findCropCorners(320, 240, blank, corners));
    }
}
