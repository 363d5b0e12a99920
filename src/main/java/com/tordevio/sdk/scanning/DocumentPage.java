/*
 * Holds one scanned page's record fields, images and crop bounds, and persists them through the
 * injected DocumentManager. inject must be called before save, delete or saveUploaded, because the
 * manager field is filled only then. The page can pass between components as a Parcelable. The
 * manager is not written to the parcel, so a page read from a parcel needs inject again before
 * persisting.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import javax.inject.Inject;

/**
 * One scanned page of a Document: its images and crop bounds, kept (as JSON beside its flags)
 * through the DocumentManager. A new page gets a local UUID of its own.
 */
public class DocumentPage implements Parcelable {

    /**
     * Filled by inject and null until then.
     */
    @Inject protected DocumentManager mDocumentManager;

    /**
     * The database id, null until the first save.
     */
    protected Long mId;
    /**
     * The server-side UUID, kept apart from mLocalUuid, which each new instance generates for
     * itself.
     */
    protected String mUuid;
    protected String mLocalUuid;
    protected Integer mPageNumber;
    protected Long mDocumentId;
    protected boolean mUploaded, mDeleted, mFinalized;

    @Expose protected ImageSet mImageSet;
    @Expose protected CropBounds mCropBounds;

    public DocumentPage() {
        // Pages read from a parcel take their local UUID from the parcel instead.
        mLocalUuid = UUID.randomUUID().toString();
    }

    public void inject(InjectingApplication app) {
        app.inject(this);
    }

    /**
     * Inserts or updates the page; a first save assigns its id.
     */
    public void save() {
        // The returned id replaces mId, so a page saved for the first time gets its id here.
        mId = mDocumentManager.insertOrUpdate(this);
    }

    /**
     * Deletes the page's record; its image files stay.
     */
    public void delete() {
        mDocumentManager.delete(this);
    }

    /**
     * Records that the document service holds this page under the page's UUID.
     */
    public void saveUploaded() {
        // The manager stores the UUID and JSON before the uploaded flag.
        mDocumentManager.saveUuidAndJson(this);
        mDocumentManager.saveUploaded(this);
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getLocalUuid() {
        return mLocalUuid;
    }

    public void setLocalUuid(String localUuid) {
        mLocalUuid = localUuid;
    }

    public Integer getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        mPageNumber = pageNumber;
    }

    public Long getDocumentId() {
        return mDocumentId;
    }

    public void setDocumentId(Long documentId) {
        mDocumentId = documentId;
    }

    public boolean isUploaded() {
        return mUploaded;
    }

    public void setUploaded(boolean uploaded) {
        mUploaded = uploaded;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isFinalized() {
        return mFinalized;
    }

    public void setFinalized(boolean finalized) {
        mFinalized = finalized;
    }

    public ImageSet getImageSet() {
        return mImageSet;
    }

    public void setImageSet(ImageSet imageSet) {
        mImageSet = imageSet;
    }

    public CropBounds getCropBounds() {
        return mCropBounds;
    }

    public void setCropBounds(CropBounds cropBounds) {
        mCropBounds = cropBounds;
    }

    @Override
    public String toString() {
        // UDF lists the uploaded, deleted and finalized flags in that order.
        return "<DocumentPage uuid=" + mUuid + " localUuid=" + mLocalUuid + " pageNumber=" + mPageNumber
                + " documentId=" + mDocumentId + " UDF=" + mUploaded + "," + mDeleted + "," + mFinalized + ">";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps nulls for the boxed fields; the private constructor reads them back
        // with readValue in the same order.
        out.writeValue(mId);
        out.writeString(mUuid);
        out.writeString(mLocalUuid);
        out.writeValue(mPageNumber);
        out.writeValue(mDocumentId);
        // The three flags go as one array, and the constructor reads them into an array of length
        // three in the same order.
        out.writeBooleanArray(new boolean[] { mUploaded, mDeleted, mFinalized });
        out.writeParcelable(mImageSet, flags);
        out.writeParcelable(mCropBounds, flags);
    }

    public static final Parcelable.Creator<DocumentPage> CREATOR = new Parcelable.Creator<DocumentPage>() {
        @Override
        public DocumentPage createFromParcel(Parcel in) {
            return new DocumentPage(in);
        }

        @Override
        public DocumentPage[] newArray(int size) {
            return new DocumentPage[size];
        }
    };

    private DocumentPage(Parcel in) {
        // This class's loader resolves the boxed values and the ImageSet and CropBounds creators.
        ClassLoader loader = DocumentPage.class.getClassLoader();
        mId = (Long) in.readValue(loader);
        mUuid = in.readString();
        mLocalUuid = in.readString();
        mPageNumber = (Integer) in.readValue(loader);
        mDocumentId = (Long) in.readValue(loader);
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        mUploaded = flags[0];
        mDeleted = flags[1];
        mFinalized = flags[2];
        // The image set and crop bounds come last, matching writeToParcel, and either may be null.
        mImageSet = in.readParcelable(loader);
        mCropBounds = in.readParcelable(loader);
    }
}
