/*
 * Plain row object for RESCAN_REQUEST, filled and read through its setters and getters by
 * RescanRequestDao. Every field is a reference type, so any of them may be null and is then stored
 * as SQL NULL. Structured data is carried as JSON text in the fields whose names end in JSON, not
 * in child tables.
 */
package com.tordevio.sdk.scanning.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table RESCAN_REQUEST: a rescan request from the document service. Lists and
 * maps are kept as JSON text; Deleted marks a request the driver dismissed (NULL when never set).
 */
public class RescanRequest {

    /**
     * Local SQLite key, null until the first insert assigns a row id; remoteId is stored
     * separately in its own column.
     */
    private Long id;
    private String remoteId;
    private String customMetadata;
    private String billOfLadingNumber;
    private String clientLoadID;
    /**
     * The JSON strings are stored and returned exactly as set; no parsing happens here, so an
     * invalid string is persisted as is.
     */
    private String availableDeclineReasonsJSON;
    private String documentTypesJSON;
    /**
     * Dates are persisted as epoch milliseconds by RescanRequestDao; a null date is stored as NULL
     * and read back as null.
     */
    private Date createdAt;
    private Date documentCreatedAt;
    private String customerName;
    private String loadNumber;
    private String notes;
    private String thumbnailUrl;
    /**
     * Like the other JSON fields, page data is kept here as text rather than as rows of
     * DOCUMENT_PAGE.
     */
    private String documentPagesJSON;
    /**
     * Boxed so that three states survive a round trip: true, false and null, stored as 1, 0 and
     * NULL.
     */
    private Boolean deleted;

    /**
     * This is the only constructor; RescanRequestDao creates instances with it and fills them
     * through the setters.
     */
    public RescanRequest() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(String customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getBillOfLadingNumber() {
        return billOfLadingNumber;
    }

    public void setBillOfLadingNumber(String billOfLadingNumber) {
        this.billOfLadingNumber = billOfLadingNumber;
    }

    public String getClientLoadID() {
        return clientLoadID;
    }

    public void setClientLoadID(String clientLoadID) {
        this.clientLoadID = clientLoadID;
    }

    public String getAvailableDeclineReasonsJSON() {
        return availableDeclineReasonsJSON;
    }

    public void setAvailableDeclineReasonsJSON(String availableDeclineReasonsJSON) {
        this.availableDeclineReasonsJSON = availableDeclineReasonsJSON;
    }

    public String getDocumentTypesJSON() {
        return documentTypesJSON;
    }

    public void setDocumentTypesJSON(String documentTypesJSON) {
        this.documentTypesJSON = documentTypesJSON;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDocumentCreatedAt() {
        return documentCreatedAt;
    }

    public void setDocumentCreatedAt(Date documentCreatedAt) {
        this.documentCreatedAt = documentCreatedAt;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDocumentPagesJSON() {
        return documentPagesJSON;
    }

    public void setDocumentPagesJSON(String documentPagesJSON) {
        this.documentPagesJSON = documentPagesJSON;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
