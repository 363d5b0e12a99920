package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ImageManager {
    static {
        // Both native libraries load when the class is first used. If either is missing, class
        // initialization fails with UnsatisfiedLinkError, and even the pure Java helpers can't be
        // used.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("image-score");
    }

    public native float scoreImageQuality(Bitmap bmp);

    public native float scoreImageQualityFromPath(String imagePath);

    public static void rotateImage(String fileName, float rotate)
            throws IOException {

        // Only angles above 0.001 degrees rewrite the file. Zero, tiny and negative angles leave
        // it untouched.
        if (rotate > 0.001) {
            System.gc();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared

            Bitmap original = BitmapFactory.decodeFile(fileName, options);
            if (original == null) {
                throw new IOException("Unable to decode image: " + fileName);
            }
            Bitmap rotated = rotateBitmap(original, rotate);
            // BitmapFactory returns an immutable bitmap unless inMutable is set, so rotateBitmap
            // builds a new one here and the original can be recycled before saving.
            original.recycle();
            // Overwrites the source file as JPEG at quality 60, replacing its previous encoding
            // and any EXIF data.
            saveBitmap(rotated, fileName);
            // recycle the bitmap as we aren't in need of it going waste in memory
            rotated.recycle();
            System.gc(); //Try to force the bytes from either binary data or input stream to be released
        }
    }

    /**
     * An immutable input is left as is and a new filtered bitmap is returned, so the caller still
     * owns and must recycle the input. A mutable input is drawn onto itself and returned, keeping
     * its width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        if (!bitmap.isMutable()) {
            bitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                            true);

        } else {
            // Draw a copy of the bitmap rotated about its centre onto itself
            Bitmap source = bitmap.copy(bitmap.getConfig(), false);
            matrix.setRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, matrix, null);
            source.recycle();
        }

        return bitmap;
    }

    public static Bitmap ensureMutable(Bitmap bitmap, Context context)
            throws IOException {

        // Pixels are parked in a memory-mapped temp file so the immutable bitmap can be recycled
        // before the mutable copy is allocated, keeping one full copy in memory at a time. The
        // bitmap passed in gets recycled; use only the returned one.
        if (!bitmap.isMutable()) {

            File temp = File.createTempFile("tempBitmap", "tmp", context.getCacheDir());
            FileChannel bitmapFile = null;
            RandomAccessFile mappedFile = null;

            try {
                mappedFile = new RandomAccessFile(temp, "rw");
                int bmpW = bitmap.getWidth();
                int bmpH = bitmap.getHeight();
                bitmapFile = mappedFile.getChannel();
                Bitmap.Config config = bitmap.getConfig();
                MappedByteBuffer bitmapBuffer =
                        bitmapFile.map(FileChannel.MapMode.READ_WRITE, 0, bmpW * bmpH * 4);
                bitmap.copyPixelsToBuffer(bitmapBuffer);

                bitmap.recycle();

                bitmap = Bitmap.createBitmap(bmpW, bmpH, config);
                bitmapBuffer.position(0); // rewind before copying the pixels back
                bitmap.copyPixelsFromBuffer(bitmapBuffer);
            } finally {
                if (bitmapFile != null) {
                    bitmapFile.close();
                }

                if (mappedFile != null) {
                    mappedFile.close();
                }

                // The temp file is removed whether or not the copy succeeded.
                if (temp != null && temp.exists()) {
                    temp.delete();
                }
            }
        }
        return bitmap;
    }

    public static Rect getImageRect(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    public static void saveBitmap(Bitmap bitmap, String filePath)
            throws IOException {
        // The default JPEG quality is 60.
        saveBitmap(bitmap, filePath, 60);
    }

    public static void saveBitmap(Bitmap bitmap, String filePath, int quality)
            throws IOException {
        // An existing file at filePath is overwritten, and the stream is closed even if compress
        // throws.
        File file = new File(filePath);
        FileOutputStream foStream = new FileOutputStream(file);

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, foStream);
            foStream.flush();

        } finally {
            foStream.close();
        }
    }

    /**
     * Utility method to return a Bitmap from a byte array. Error handling is the responsibility of
     * the caller
     *
     * @param barr  Byte array containing image data
     * @param toWidth  Desired image width, in pixels
     * @param toHeight  Desired image height, in pixels
     * @return  Bitmap of requested size
     */
    public static Bitmap decodeByteArray(byte[] barr, Integer toWidth, Integer toHeight) {
        // Decode image size. The image won't actually be loaded, we'll use the dimensions
        // to calculate the scale required to load it at the required size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
		BitmapFactory.decodeByteArray(barr, 0, barr.length, o);

        // Calculate the scale
        int scale = calculateInSampleSize(o, toWidth, toHeight);

        // Decode with `inSampleSize` set
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The image is shrunk by an integer factor, so the result is only near toWidth x toHeight,
        // not exactly that size.
        o2.inSampleSize = scale;
        o2.inPurgeable = true;  //Tell to gc that whether needs free memory, the Bitmap can be cleared
        Bitmap b = BitmapFactory.decodeByteArray(barr, 0, barr.length, o2);

        if (b != null) {
            Log.v("eleos-mobile-sdk.scan", "Decoded a byte array using scale " + scale + " is now: " + b.getWidth() + "x" + b.getHeight());
        }
        return b;
    }

    /**
     * Returns null when the file can't be opened or read, because those exceptions are swallowed.
     */
    public static Bitmap decodeFile(File f, Integer toWidth, Integer toHeight) {
        Bitmap b = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(fis, null, o);
            } finally {
                fis.close();
            }

            // Calculate the scale
            int scale = calculateInSampleSize(o, toWidth, toHeight);

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is needed because the bounds pass already consumed the first one.
            fis = new FileInputStream(f);
            try {
                b = BitmapFactory.decodeStream(fis, null, o2);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return b;
    }

    /**
     * Helper method to calculate how much we need to resample the original image
     * in order to match the required size.
     *
     * @param options  Populated `BitmapFactory.Options` which has the image's bounds
     * @param reqWidth  Desired image width, in pixels
     * @param reqHeight  Desired image height, in pixels
     * @return  Scaler variable that can be passed to `inSampleSize` in order to
     * achieve the desired resize.
        */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Each ratio is rounded to the nearest integer, so the image can stay larger or end up
        // smaller than requested. For example, 4000x3000 to 1080x1920 gives a width ratio of
        // round(3.70) = 4 and a height ratio of round(1.56) = 2, so 4 is used. 1400 wide to 1000
        // rounds 1.4 down to 1 and leaves the image unscaled. A requested size of 0 divides to
        // Infinity, which rounds to Integer.MAX_VALUE.
        if (height > reqHeight || width > reqWidth) { // If either the width or the height need resizing...

            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the larger ratio as inSampleSize value, so that both
            // dimensions fit within the requested height and width.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap getBitmap(Context ctx, ImageSet im) {
        // Uses the display size as the target, with multiplier 1.
        return getBitmap(ctx, im, 1);
    }

    /**
     * A simple retry wrapper for this business.
     *
     * @param ctx  Context used to look up the display size
     * @param im  Image set to load
     * @param sizeMultiplier  Multiplier applied to the display size for the full image
     * @return  The loaded and rotated bitmap
     */
    public static Bitmap getBitmap(Context ctx, ImageSet im, int sizeMultiplier) {
        Bitmap bitmap = null;
        Bitmap result = null;

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int windowWidth = display.getWidth();
        int windowHeight = display.getHeight();

        // Retry loading, since the system may be under memory pressure
        for (int retries = 0; result == null && retries <= 10; retries++) {
            Log.v("eleos-mobile-sdk.scan", "Try #" + (retries + 1) + " to load " + im.getImagePath());
            try {
                bitmap = decodeFile(im.getImagePath(), windowWidth * sizeMultiplier, windowHeight * sizeMultiplier);
                // A null decode is treated like running out of memory, so the preview fallback
                // runs.
                if (bitmap == null)
                    throw new OutOfMemoryError("ohcrap");

                result = rotateBitmap(bitmap, im.getRotation());
            } catch (OutOfMemoryError e) {
                try {
                    Log.v("eleos-mobile-sdk.scan", "Falling back while loading image due to memory constraints.");
                    // Frees whichever bitmap the last decode produced before decoding the smaller
                    // preview.
                    if (bitmap != null)
                        bitmap.recycle();
                    // Don't need the full-res, a scaled-down version will do. This is assuming that the old image is large.
                    bitmap = decodeFile(im.getPreviewPath(), windowWidth, windowHeight);
                    if (bitmap == null) {
                        throw new OutOfMemoryError("bummer");
                    }
                    result = rotateBitmap(bitmap, im.getRotation());
                } catch (OutOfMemoryError e1) {
                    // Give the garbage collector a chance before retrying
                    Log.v("eleos-mobile-sdk.scan", "WAIT FOR THE GARBAGE COLLECTION...");
                    try {
                        Thread.sleep(500); // /sleep
                    } catch (Exception e2) {
                    }
                }
            }
        }

        // Callers get an OutOfMemoryError, never null, when every attempt fails.
        if (result == null)
            throw new OutOfMemoryError("Exceeded retry count loading image.");
        return result;
    }

    /**
     * @param pathName Pathname of image to decode
     * @param reqWidth Width, in pixels,  in pixels that the decoded image needs to be at a *minimum*.
     * @param reqHeight Hight, in pixesl, that the decoded image needs to be at a *minimum*.
     * @return  Bitmap from decoded image, scaled to requested width and height.
     */
    public static Bitmap decodeFile(String pathName, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true; // By the documentation: Tell to gc that whether it needs free memory, the Bitmap can be cleared

        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        Log.v("eleos-mobile-sdk.scan", "Decoding " + pathName + " to " + reqWidth + "x" + reqHeight);
        // This must be cleared, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        // Null when the file is missing or can't be decoded.
        Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
        if (bmp != null) {
            Log.v("eleos-mobile-sdk.scan", "Actual decode " + pathName + " to " + bmp.getWidth() + "x" + bmp.getHeight());
        }

        return bmp;
    }
}
