/*
 * Holds the URLs of one page of a sent document, in plain, original and enhanced variants, along
 * with its page number. Each getter returns its field as it is. The page can be wrapped as
 * ImageSet objects and can travel through a Parcel. The fields are written in a fixed order and
 * read back in the same order.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO for a page of a sent document.
 */
public class SentDocumentPage implements Parcelable {

    /**
     * Instance variables
     */
    protected Integer pageNumber;

    protected String previewUrl;
    protected String thumbnailUrl;
    protected String fullUrl;
    protected String originalPreviewUrl;
    protected String originalThumbnailUrl;
    protected String originalFullUrl;
    protected String enhancedPreviewUrl;
    protected String enhancedThumbnailUrl;
    protected String enhancedFullUrl;

    /**
     * Image set built from the original page images.
     *
     * @return ImageSet
     */
    public ImageSet getImageSet() {
        // The first and third arguments both take the original full URL, and the second takes the
        // original preview URL.
        return new ImageSet(originalFullUrl, originalPreviewUrl, originalFullUrl);
    }

    /**
     * Image set built from the enhanced page images.
     * @return ImageSet instance that represents the enhanced version of the page.
     */
    public ImageSet getEnhancedImageSet() {
        // This uses the same argument layout as getImageSet, but with the enhanced URLs.
        return new ImageSet(enhancedFullUrl, enhancedPreviewUrl, enhancedFullUrl);
    }

    /**
     * Getters
     */
    public String getOriginalPreviewUrl() {
        return originalPreviewUrl;
    }

    public String getOriginalThumbnailUrl() {
        return originalThumbnailUrl;
    }

    public String getOriginalFullUrl() {
        return originalFullUrl;
    }

    public String getEnhancedThumbnailUrl() {
        return enhancedThumbnailUrl;
    }

    public String getEnhancedPreviewUrl() {
        return enhancedPreviewUrl;
    }

    public String getEnhancedFullUrl() {
        return enhancedFullUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    /**
     * Parcelable relies on this static CREATOR to rebuild pages and arrays of pages from a Parcel.
     */
    public static Parcelable.Creator<SentDocumentPage> CREATOR = new Parcelable.Creator<SentDocumentPage>() {

        @Override
        public SentDocumentPage createFromParcel(Parcel source) {
            return new SentDocumentPage(source);
        }

        @Override
        public SentDocumentPage[] newArray(int size) {
            return new SentDocumentPage[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the page holds only strings and an Integer, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor exactly; if only one side is
        // reordered or changed, the URLs end up in the wrong fields.
        dest.writeString(this.originalPreviewUrl);
        dest.writeString(this.originalThumbnailUrl);
        dest.writeString(this.originalFullUrl);
        dest.writeString(this.enhancedThumbnailUrl);
        dest.writeString(this.enhancedPreviewUrl);
        dest.writeString(this.enhancedFullUrl);
        dest.writeString(this.fullUrl);
        dest.writeString(this.previewUrl);
        dest.writeString(this.thumbnailUrl);
        // writeValue is used instead of writeInt so that a null page number survives the round
        // trip.
        dest.writeValue(this.pageNumber);
    }

    /**
     * Leaves every field null.
     */
    public SentDocumentPage() {
    }

    /**
     * Called only through CREATOR, and it reads back in the order writeToParcel wrote.
     */
    private SentDocumentPage(Parcel in) {
        this.originalPreviewUrl = in.readString();
        this.originalThumbnailUrl = in.readString();
        this.originalFullUrl = in.readString();
        this.enhancedThumbnailUrl = in.readString();
        this.enhancedPreviewUrl = in.readString();
        this.enhancedFullUrl = in.readString();
        this.fullUrl = in.readString();
        this.previewUrl = in.readString();
        this.thumbnailUrl = in.readString();
        // readValue returns an Object, so the cast restores the Integer, which may be null.
        this.pageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
