/*
 * Holds a document's upload state, a percentage for the current page and the current page number.
 * It turns them into a whole-document percentage and a display string. getDescription calls
 * getTotalProgress for the uploading case, so both read the same fields and the document's page
 * count.
 */
package com.tordevio.sdk.scanning;

import android.util.Log;

public class DocumentStatus {
    private static final String LOG_TAG = DocumentStatus.class.getCanonicalName();

    public static enum Status {
        /** Not yet started */
        PENDING,

        /** Document is being prepared before uploading */
        PREPARING,

        /** Document is already in the process of being uploaded */
        UPLOADING,

        /** Document encountered an error and is in a stalled state. */
        ERROR,

        /** Document has not been completed. */
        UNFINISHED,

        /** Upload completed */
        DONE
    }

    protected Status mStatus;

    protected int mProgress;

    protected Document mDocument;

    protected int mCurrentPage;

    public DocumentStatus(Document document, Status status) {
        this(document, status, 0, 0);
    }

    /**
     * progress is read as a 0–100 percentage of the current page, and currentPage as a 1-based
     * page number, which is how getTotalProgress weighs them.
     */
    public DocumentStatus(Document document, Status status, int progress,
                          int currentPage) {
        mDocument = document;
        mStatus = status;
        mCurrentPage = currentPage;
        mProgress = progress;
    }

    /**
     * The 20% kept for the document splits into 10% once a page has started and 10% on DONE, and
     * the other 80% is shared evenly by the pages. Example: 4 pages give 20 per page, and page 2
     * at 50% yields 10 + 1*20 + 0.5*20 = 40; DONE would add 10. With no pages it returns 0.
     */
    public int getTotalProgress() {
        double total = 0; // percent
        double documentWeight = 20.0; // percent
        int pages = mDocument.getPages().size();

        if (pages > 0) {
            double pageWeight = (100.0 - documentWeight) / pages;

            if (mCurrentPage > 0) {
                total += 10.0; // creating document weighted at 10%
            }

            total += (mCurrentPage - 1) * pageWeight;

            // add in remaining percentage of current page
            if (mProgress > 0) {
                total += (mProgress / 100.0f) * pageWeight;
            }

            if (mStatus == Status.DONE) {
                // finishing document weighted at 10%
                total += 10.0;
            }

            Log.d(LOG_TAG, "Total Progress: progress: " + mProgress + ", current page: " + mCurrentPage + ", pageWeight: " + pageWeight + ", total: " + (int) total);
        }

        // The cast truncates, so 39.9 reports as 39.
        return (int) total;
    }

    public String getDescription() {
        String description = null;
        // A null mStatus makes this switch throw a NullPointerException, so callers must give the
        // constructors a non-null status.
        switch (mStatus) {
            case PENDING:
                description = "Pending";
                break;
            case PREPARING:
                description = "Preparing document";
                break;
            case UPLOADING:
                description =
                        "Uploading: " + getTotalProgress() + "% (page " +
                                mCurrentPage + " of " +
                                mDocument.getPages().size() + ")";
                break;
            case UNFINISHED:
                description = "Not yet completed. Press here to send.";
                break;
            case ERROR:
                description = "Error";
                break;
            case DONE:
                description = "Sent";
                break;
            default:
                description = "Unknown";
        }
        return description;
    }

    public int getProgress() {
        return mProgress;
    }
}
