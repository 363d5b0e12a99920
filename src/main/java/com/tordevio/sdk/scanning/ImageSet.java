package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.IOException;

/**
 * The image files of one scanned page: the captured image, a screen-sized preview and a larger
 * preview for zooming, with the rotation (degrees clockwise) to show them at and the quality score
 * the image got. For a sent page the paths are URLs.
 */
public class ImageSet implements Parcelable {

    @Expose protected String mImagePath;
    @Expose protected String mPreviewPath;
    @Expose protected String mZoomablePreviewPath;
    @Expose protected long mRotation;
    @Expose protected float mQualityScore;

    public ImageSet(String imagePath, String previewPath, String zoomablePreviewPath) {
        mImagePath = imagePath;
        mPreviewPath = previewPath;
        mZoomablePreviewPath = zoomablePreviewPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }

    public String getZoomablePreviewPath() {
        return mZoomablePreviewPath;
    }

    public long getRotation() {
        return mRotation;
    }

    public void setRotation(long rotation) {
        mRotation = rotation;
    }

    public float getQualityScore() {
        return mQualityScore;
    }

    public void setQualityScore(float qualityScore) {
        mQualityScore = qualityScore;
    }

    /**
     * The size of the preview as shown, that is after the rotation: a quarter turn swaps width and
     * height.
     */
    public Rect getPreviewRect() throws IOException {
        Rect rect = ImageManager.getImageRect(mPreviewPath);
        return mRotation % 180 == 0 ? rect : new Rect(0, 0, rect.height(), rect.width());
    }

    /**
     * The preview decoded and turned by the rotation, or null when it can't be decoded.
     */
    public Bitmap getPreviewBitmap() {
        Bitmap bitmap = BitmapFactory.decodeFile(mPreviewPath);
        if (bitmap == null || mRotation % 360 == 0) {
            return bitmap;
        }
        Bitmap rotated = ImageManager.rotateBitmap(bitmap, mRotation);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Removes the image files; paths that name no file are skipped.
     */
    public void deleteImages() {
        for (String path : new String[] { mImagePath, mPreviewPath, mZoomablePreviewPath }) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    @Override
    public String toString() {
        return "<ImageSet image=" + mImagePath + " preview=" + mPreviewPath + " zoomable="
                + mZoomablePreviewPath + " rotation=" + mRotation + " score=" + mQualityScore + ">";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mImagePath);
        out.writeString(mPreviewPath);
        out.writeString(mZoomablePreviewPath);
        out.writeLong(mRotation);
        out.writeFloat(mQualityScore);
    }

    public static final Parcelable.Creator<ImageSet> CREATOR = new Parcelable.Creator<ImageSet>() {
        @Override
        public ImageSet createFromParcel(Parcel in) {
            ImageSet set = new ImageSet(in.readString(), in.readString(), in.readString());
            set.mRotation = in.readLong();
            set.mQualityScore = in.readFloat();
            return set;
        }

        @Override
        public ImageSet[] newArray(int size) {
            return new ImageSet[size];
        }
    };
}
