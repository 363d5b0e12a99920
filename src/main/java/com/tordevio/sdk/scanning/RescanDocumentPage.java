package com.tordevio.sdk.scanning;

/**
 * A page of the document a rescan request is about, with its image URLs.
 */
public class RescanDocumentPage {

    protected Integer pageNumber;
    protected String thumbnailUrl;
    protected String previewUrl;
    protected String fullUrl;

    public Integer getPageNumber() {
        return pageNumber;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
