package com.tordevio.sdk.auth;

/**
 * A document type the Drive Axle service accepts, with its page limit (null when unlimited).
 */
public class DocumentType {
    protected String name;
    protected Integer maxPages;

    public String getName() {
        return name;
    }

    public Integer getMaxPages() {
        return maxPages;
    }
}
