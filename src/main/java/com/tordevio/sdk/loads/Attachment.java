package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.MediaType;

/**
 * A file sent with a load (a video, image or PDF), with a thumbnail and the URL of the full file.
 */
public class Attachment implements Parcelable {

    protected String id;
    protected String title;
    /** As the server sends it: "video", "image" or "pdf". */
    protected String mediaType;
    protected String thumbnailUrl;
    protected String fullUrl;

    public Attachment() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Matches the server's text to a MediaType ignoring case; null for any other text.
     */
    public MediaType getMediaType() {
        if (mediaType != null) {
            for (MediaType t : MediaType.values()) {
                if (t.name().equalsIgnoreCase(mediaType)) {
                    return t;
                }
            }
        }
        return null;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.mediaType);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.fullUrl);
    }

    private Attachment(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.mediaType = in.readString();
        this.thumbnailUrl = in.readString();
        this.fullUrl = in.readString();
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
