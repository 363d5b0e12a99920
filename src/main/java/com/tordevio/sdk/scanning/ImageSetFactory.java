/*
 * Turns raw image bytes, or content opened from a media Uri, into an ImageSet of three JPEG files
 * in the app's files directory: the bytes as given, a preview sized to the screen and halved on
 * large screens, and a zoomable copy at twice the screen size. fromUri buffers the whole stream,
 * hands it to fromBytes, and only then reads the EXIF orientation, because that read needs the
 * file fromBytes has just written.
 */
package com.tordevio.sdk.scanning;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageSetFactory {
    protected Activity activity;

    public ImageSetFactory(Activity a) {
        activity = a;
    }

    /**
     * Maps the EXIF orientation tag of the saved full image to degrees for setRotation. A missing
     * tag makes parseInt throw; that, any read error, and flipped or transposed orientations all
     * give 0.
     */
    protected long getExifOrientation(ImageSet im) {
        try {
            String orientationStr = new ExifInterface(im.getImagePath()).getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = Integer.parseInt(orientationStr);
            Log.v("eleos-mobile-sdk.scan", "Got EXIF orientation value of '" + orientation + "'");

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Other orientations (flips, transposes) are not handled
                    Log.e("eleos-mobile-sdk.scan", "Unknown EXIF orientation: " + orientation);
                    return 0;
            }
        } catch (Exception ex) {
            Log.e("eleos-mobile-sdk.scan", "Error retrieving EXIF orientation", ex);
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Loads an image from media.
     * @throws IOException 
     * @throws FileNotFoundException 
     */
    public ImageSet fromUri(Uri u) throws FileNotFoundException, IOException {
        ContentResolver cr = activity.getBaseContext().getContentResolver();
        InputStream is;

        // Read in the data
        is = cr.openInputStream(u);
        // The stream is copied 1 KB at a time into memory, so the whole image is held as one byte
        // array before anything reaches disk.
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n = 0;
        try {
            while ((n = is.read(buf)) != -1) {
                outs.write(buf, 0, n);
            }
        } finally {
            is.close();
        }

        ImageSet imageSet = fromBytes(outs.toByteArray());
        outs.close();
        // Only this path sets a rotation; fromBytes on its own sets none.
        imageSet.setRotation(getExifOrientation(imageSet));
        return imageSet;
    }

    /**
     * Save an IamgeSet object given a byte array.
     * @throws IOException 
     * @throws FileNotFoundException 
     */
    public ImageSet fromBytes(byte[] bytes) throws FileNotFoundException, IOException {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Path we'll use to load and store main imagery
        String baseFilename = UUID.randomUUID().toString();
        // The three files share one random UUID base name, so a new ImageSet does not overwrite an
        // earlier set's files.
        String imagePath = new File(activity.getFilesDir(), baseFilename + ".jpg").getPath();
        String previewPath = new File(activity.getFilesDir(), baseFilename + "-preview.jpg").getPath();
        String zoomablePreviewPath = new File(activity.getFilesDir(), baseFilename + "-zoomable.jpg").getPath();

        FileOutputStream write = new FileOutputStream(new File(imagePath));
        try {
            write.write(bytes);
            write.flush();
        } finally {
            write.close();
        }

        Bitmap bm;
        int dWidth = metrics.widthPixels;
        int dHeight = metrics.heightPixels;
        // Set up the preview images, new and improved. We have to create them large enough
        // to be zoomable in the detail view
        int previewWidth = dWidth;
        int previewHeight = dHeight;
        // On a 1080x1920 screen the preview target becomes 540x960, because the height alone
        // exceeds 1000.
        if (previewWidth > 1000 || previewHeight > 1000) {
            // Do further stripdown for giant slow devices
            Log.v("eleos-mobile-sdk.scan", "Using half-size preview image.");
            previewWidth /= 2;
            previewHeight /= 2;

        }
        // decodeByteArray uses the larger rounded ratio as the sample size. For example, a
        // 3000x4000 photo against 540x960 gives round(5.56)=6 over round(4.17)=4, so the sample
        // size is 6.
        bm = ImageManager.decodeByteArray(bytes, previewWidth, previewHeight);
        ImageManager.saveBitmap(bm, previewPath, 90);
        // Each bitmap is recycled before the next decode, so the preview and zoomable bitmaps are
        // not held at the same time.
        bm.recycle();
        System.gc();

        Log.v("eleos-mobile-sdk.scan", String.format("I think this screen is %sx%s", dWidth, dHeight));

        // The zoomable copy targets twice the screen in each dimension, for example 2160x3840 on a
        // 1080x1920 screen. Both copies are saved at JPEG quality 90 instead of saveBitmap's
        // default of 60.
        bm = ImageManager.decodeByteArray(bytes, dWidth * 2, dHeight * 2);

        ImageManager.saveBitmap(bm, zoomablePreviewPath, 90);
        bm.recycle();
        System.gc();

        return new ImageSet(imagePath, previewPath, zoomablePreviewPath);
    }

}
