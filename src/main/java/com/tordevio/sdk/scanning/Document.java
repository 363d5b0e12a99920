/*
 * Holds one scanned document's metadata and its ordered list of pages, with page numbers kept
 * contiguous from 1. Persistence goes through the injected DocumentManager, so inject must run
 * before any save, refind or refreshPages call. Capture works in two steps: a caller sets
 * mIncompletePage, then completePage either appends it or, when mRescanPageNumber is set, swaps it
 * in for the page with that number. The class is also Parcelable, and the parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

public class Document implements Parcelable  {
  private static final String LOG_TAG = "eleos-mobile-sdk" + '.' + "scan";

  /**
   * These four flags drive no logic here; they appear in toString and travel through the parcel
   * packed into one boolean array in this order.
   */
  protected boolean mInitialized, mUploaded, mClosed;
  protected boolean mFinalized;
  protected String mLastUploadAttempt;
  protected Date mLastUpdated;

  /**
   * Filled only by inject(app); the parcel constructor leaves it null, so an unparceled Document
   * must be injected before it is persisted.
   */
  @Inject protected DocumentManager mDocumentManager;
  @Expose protected Date mSentDate;
  /**
   * A non-null value puts the document into rescanning mode, where completePage replaces the page
   * with this number instead of appending.
   */
  @Expose protected Integer mRescanPageNumber;

  protected String mUuid;
  protected String mLocalUuid;
  @Expose protected String mLoadNumber;
  @Expose protected String mBillOfLadingNumber;

  @Expose protected String[] mDocTypes;
  @Expose protected Map<String, String> mCustom;
  @Expose protected List<DocumentPage> mPages;
  /**
   * Page being captured; completePage requires it to be non-null, adds it to mPages and then
   * clears it.
   */
  @Expose protected DocumentPage mIncompletePage;
  @Expose protected String mRescanRequestId;
  @Expose protected String mTodoHandle;

  /**
   * Stays null until the first save, which assigns the value returned by insertOrUpdate.
   */
  protected Long mId;

  @Expose protected String mLoadReference;

  public Document() {
    mPages = new ArrayList<DocumentPage>();
  }

  public void assignLocalUuid() {
    mLocalUuid = UUID.randomUUID().toString();
  }

  public void completePage() {
    if (isRescanning()) {
      Log.d(LOG_TAG, "Completing rescanned page.");

      // Replace the page at mRescanPageNumber
      int index = findPageIndexAt(mRescanPageNumber);

      Log.d(LOG_TAG, "mRescanPageNumber=" + mRescanPageNumber + " mPages size=" + mPages.size() + " index=" + index);
      // Removes and deletes the old page without renumbering, so its number stays free for the
      // replacement.
      removePageWithoutSave(mPages.get(index));

      mIncompletePage.setPageNumber(mRescanPageNumber);
      mIncompletePage.setDocumentId(getId());
      mIncompletePage.save();

      // The replacement is appended at the end and updatePageNumbers sorts it back into place,
      // e.g. rescanning page 2 of [1,2,3] gives [1,3] then [1,3,2] then [1,2,3].
      mPages.add(mIncompletePage);

      mIncompletePage = null;
      mRescanPageNumber = null;

      updatePageNumbers();

      savePages();
    } else {
      Log.d(LOG_TAG, "Completing page.");
      // Saves the document, and any pages it already has, first so that mId exists for the page's
      // document id.
      if (mId == null) {
        this.save(true);
      }

      // New pages go after the last one, e.g. with 3 pages the new page gets number 4; this
      // assumes numbers are already contiguous.
      mIncompletePage.setPageNumber(mPages.size() + 1);
      mIncompletePage.setDocumentId(mId);
      mIncompletePage.save();

      mPages.add(mIncompletePage);
      savePages();

      mIncompletePage = null;
    }
  }

  public DocumentPage replacePage() {
    return null;
  }

  /**
   * Remove a page from the document
   *
   * @param page The page
   */
  public boolean removePage(DocumentPage page) {
    // Only renumbers and saves when the page was found, e.g. removing page 2 of [1,2,3] leaves
    // [1,3], renumbered to [1,2].
    boolean ret = removePageWithoutSave(page);
    if (ret) {
      updatePageNumbers();
      savePages();
    }

    return ret;
  }

  public boolean movePageUp(DocumentPage page) {
    // Normalizes numbering first so that pageNumber - 1 names the real neighbour. The swap changes
    // only page numbers, not list order; a later updatePageNumbers re-sorts the list.
    updatePageNumbers();

    int pageNumber = page.getPageNumber();
    boolean ret = true;
    // The first page cannot move up; returns false without saving.
    if (pageNumber < 2) {
      ret = false;
    } else {
      int newPageNumber = pageNumber - 1;
      DocumentPage swapPage = getPageAt(newPageNumber);
      if (swapPage != null) {
        swapPage.setPageNumber(pageNumber);
      }
      page.setPageNumber(newPageNumber);
      savePages();
    }

    return ret;
  }

  public boolean movePageDown(DocumentPage page) {
    updatePageNumbers();

    int pageNumber = page.getPageNumber();
    boolean ret = true;
    // A page numbered mPages.size() is last and cannot move down, e.g. page 3 of 3 returns false.
    if (pageNumber >= mPages.size()) {
      ret = false;
    } else {
      int newPageNumber = pageNumber + 1;
      DocumentPage swapPage = getPageAt(newPageNumber);
      if (swapPage != null) {
        swapPage.setPageNumber(pageNumber);
      }
      page.setPageNumber(newPageNumber);
      savePages();
    }

    return ret;
  }

  public Document refind() {
    if (mId != null) {
      // Loads a fresh copy through the manager rather than updating this instance; an unsaved
      // document yields null.
      return mDocumentManager.findDocument(mId, true);
    } else {
      return null;
    }
  }

  public void refresh() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  public void refreshPages() {
    // Unloads and then reloads the pages from the manager, replacing this list and discarding
    // unsaved changes to it.
    mDocumentManager.unloadPages(this);
    mPages = mDocumentManager.getPages(this);
  }

  public boolean isRescanning() {
    return mRescanPageNumber != null;
  }

  public void save() {
    save(false);
  }

  public void savePages() {
    // Pages without an id are saved in full; pages already stored only get their page number and
    // document id updated.
    for (DocumentPage page : mPages) {
      if (page.getId() == null) {
        page.save();
      } else {
        mDocumentManager.savePageNumberAndDocumentId(page);
      }
    }
  }

  public void save(boolean savePages) {
    // The returned id replaces mId, so the first save of a new document assigns its id.
    mId = mDocumentManager.insertOrUpdate(this);
    if (savePages) {
      savePages();
    }
  }

  public void saveJson() {
    mDocumentManager.updateJson(this);
  }

  public void inject(InjectingApplication app) {
    app.inject(this);
  }

  protected boolean removePageWithoutSave(DocumentPage page) {
    int index = findPageIndex(page);
    boolean ret = false;
    // A page not in the list leaves the list untouched, is not deleted, and the method returns
    // false.
    if (index > -1) {
      mPages.remove(index);
      page.delete();
      ret = true;
    }
    return ret;
  }

  /**
   * Sorts pages by page number and renumbers them from 1.
   */
  protected void updatePageNumbers() {
    for (int i = 0; i < mPages.size(); i++) {
      Log.d(LOG_TAG, "index=" + i + " page number=" + mPages.get(i).getPageNumber());
    }

    Log.d(LOG_TAG, "Sorting pages");
    // Collections.sort is stable, so pages sharing a number keep their current relative order.
    Collections.sort(mPages, new Comparator<DocumentPage>() {
        @Override
        public int compare(DocumentPage object1, DocumentPage object2) {
          return object1.getPageNumber() - object2.getPageNumber();
        }
      }
    );

    // Renumbers by position, closing gaps, e.g. numbers [2,5,9] become [1,2,3].
    for (int i = 1; i <= mPages.size(); i++) {
      Log.d(LOG_TAG, "Setting page[" + (i - 1) + "] to page number " + i);
      mPages.get(i - 1).setPageNumber(i);
    }
  }

  protected int findPageIndex(DocumentPage page) {
    int pageIndex = -1;
    for (int i = 0; i < mPages.size(); i++) {
      DocumentPage p = mPages.get(i);

      // Matches by local UUID; no early exit, so the last match wins. Every page in the list must
      // have a non-null local UUID.
      if (p.getLocalUuid().equals(page.getLocalUuid())) {
        pageIndex = i;
      }
    }

    return pageIndex;
  }

  /**
   * Returns null when no page has the number, or the last match when several do.
   */
  protected DocumentPage getPageAt(int pageNumber) {
    DocumentPage page = null;
    for (int i = 0; i < mPages.size(); i++) {
      DocumentPage p = mPages.get(i);
      if (p.getPageNumber() == pageNumber) {
        page = mPages.get(i);
      }
    }
    return page;
  }

  /**
   * Returns -1 when no page has the number.
   */
  protected int findPageIndexAt(int pageNumber) {
    int pageIndex = -1;
    for (int i = 0; i < mPages.size(); i++) {
      DocumentPage p = mPages.get(i);
      if (p.getPageNumber() == pageNumber) {
        pageIndex = i;
      }
    }

    return pageIndex;
  }

  public String getDocumentTypeString() {
    // Falls back to "Document" when types are null or join to an empty string; {"BOL","POD"} gives
    // "BOL, POD".
    String type = "Document";
    if (mDocTypes != null) {
      String joined = TextUtils.join(", ", mDocTypes);
      if (!TextUtils.isEmpty(joined)) {
        type = joined;
      }
    }
    return type;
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

  public List<DocumentPage> getPages() {
    return mPages;
  }

  public void setPages(List<DocumentPage> pages) {
    mPages = pages;
  }

  public String getLoadNumber() {
    return mLoadNumber;
  }

  public void setLoadNumber(String loadNumber) {
    mLoadNumber = loadNumber;
  }

  public String getBillOfLadingNumber() {
    return mBillOfLadingNumber;
  }

  public void setBillOfLadingNumber(String billOfLadingNumber) {
    mBillOfLadingNumber = billOfLadingNumber;
  }

  public String getLoadReference() {
    return mLoadReference;
  }

  public void setLoadReference(String loadReference) {
    mLoadReference = loadReference;
  }

  public String[] getDocTypes() {
    return mDocTypes;
  }

  public void setDocTypes(String[] docTypes) {
    mDocTypes = docTypes;
  }

  public DocumentPage getIncompletePage() {
    return mIncompletePage;
  }

  public void setIncompletePage(DocumentPage incompletePage) {
    mIncompletePage = incompletePage;
  }

  public Integer getRescanPageNumber() {
    return mRescanPageNumber;
  }

  public void setRescanPageNumber(Integer pageNumber) {
    mRescanPageNumber = pageNumber;
  }

  public void clearRescanPageNumber() {
    mRescanPageNumber = null;
  }

  public Map<String, String> getCustom() {
    return mCustom;
  }

  public void setCustom(Map<String, String> custom) {
    mCustom = custom;
  }

  public boolean isClosed() {
    return mClosed;
  }

  public void setClosed(boolean closed) {
    this.mClosed = closed;
  }

  public boolean isInitialized() {
    return mInitialized;
  }

  public void setInitialized(boolean initialized) {
    this.mInitialized = initialized;
  }

  public boolean isFinalized() {
    return mFinalized;
  }

  public void setFinalized(boolean finalized) {
    this.mFinalized = finalized;
  }

  public boolean isUploaded() {
    return mUploaded;
  }

  public void setUploaded(boolean uploaded) {
    this.mUploaded = uploaded;
  }

  public String getLastUploadAttempt() {
    return mLastUploadAttempt;
  }

  public void setLastUploadAttempt(String lastUploadAttempt) {
    mLastUploadAttempt = lastUploadAttempt;
  }

  public Date getLastUpdated() {
    return mLastUpdated;
  }

  public void setLastUpdated(Date lastUpdated) {
    mLastUpdated = lastUpdated;
  }

  public void setAttempted() {
    // Stores the attempt time as epoch milliseconds in string form.
    mLastUploadAttempt = String.valueOf(System.currentTimeMillis());
  }

  public Date getSentDate() {
    return mSentDate;
  }

  public void setSentDate(Date sentDate) {
    mSentDate = sentDate;
  }

  public String getRescanRequestId() {
    return mRescanRequestId;
  }

  public void setRescanRequestId(String rescanRequestId) {
    mRescanRequestId = rescanRequestId;
  }

  public String getTodoHandle() {
    return mTodoHandle;
  }

  public void setTodoHandle(String todoHandle) {
    mTodoHandle = todoHandle;
  }

  public boolean isTodoDoc() {
    // True only for a non-null, non-empty handle.
    return mTodoHandle != null && mTodoHandle.length() > 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder
        .append("<Document uuid=").append(mUuid)
        .append(" localUuid=").append(mLocalUuid)
        .append(" loadNumber=").append(mLoadNumber)
        .append(" docTypes=").append(getDocumentTypeString())
        .append(" loadReference=").append(mLoadReference)
        .append(" pages=").append(mPages.size())
        .append(" IUCF=").append(mInitialized).append(",").append(mUploaded).append(",").append(mClosed).append(",").append(mFinalized)
        .append(">");
    return builder.toString();
  }

  // Parcelable stuff
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeValue is used for the nullable Long, Integer and Date fields so a null survives the
    // round trip; any change here must match the constructor's read order.
    out.writeValue(mId);
    out.writeString(mUuid);
    out.writeString(mLocalUuid);
    out.writeString(mLoadNumber);
    out.writeString(mBillOfLadingNumber);
    out.writeStringArray(mDocTypes);
    out.writeMap(mCustom);
    out.writeTypedList(mPages);
    out.writeParcelable(mIncompletePage, 0);
    out.writeString(mRescanRequestId);
    out.writeString(mTodoHandle);
    out.writeString(mLoadReference);
    // A null mLastUpdated is written as the current time, so after unparceling it is never null.
    out.writeLong(mLastUpdated == null ? new Date().getTime() : mLastUpdated.getTime());
    out.writeValue(mRescanPageNumber);
    out.writeValue(mSentDate);
    // The four status flags are unpacked by index in the constructor: initialized, uploaded,
    // closed, finalized.
    out.writeBooleanArray(new boolean[] { mInitialized, mUploaded, mClosed, mFinalized });
    out.writeString(mLastUploadAttempt);
  }

  public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
    @Override
    public Document createFromParcel(Parcel in) {
      return new Document(in);
    }

    @Override
    public Document[] newArray(int size) {
      return new Document[size];
    }
  };

  /**
   * Used only by CREATOR; it reads fields in write order and does not set mDocumentManager.
   */
  private Document(Parcel in) {
    mId = (Long) in.readValue(Long.class.getClassLoader());
    mUuid = in.readString();
    mLocalUuid = in.readString();
    mLoadNumber = in.readString();
    mBillOfLadingNumber = in.readString();
    mDocTypes = in.createStringArray();
    // readMap fills a map it is handed, so a fresh HashMap is created first.
    mCustom = new HashMap<String, String>();
    in.readMap(mCustom, Document.class.getClassLoader());
    // Pages are rebuilt with DocumentPage.CREATOR, matching writeTypedList above.
    mPages = in.createTypedArrayList(DocumentPage.CREATOR);
    mIncompletePage = in.readParcelable(Document.class.getClassLoader());
    mRescanRequestId = in.readString();
    mTodoHandle = in.readString();
    mLoadReference = in.readString();
    // Always a concrete time, because writeToParcel substitutes the current time for null.
    mLastUpdated = new Date(in.readLong());
    mRescanPageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
    mSentDate = (Date) in.readValue(Date.class.getClassLoader());
    // Assumes the four-element array written by writeToParcel.
    boolean[] status = in.createBooleanArray();
    mInitialized = status[0];
    mUploaded = status[1];
    mClosed = status[2];
    mFinalized = status[3];
    mLastUploadAttempt = in.readString();
  }
}
