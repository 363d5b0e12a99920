/*
 * Plain row object for DOCUMENT_PAGE, filled by DocumentPageDao from cursor columns and read by it
 * when binding statements. It keeps no session, so unlike Document it cannot load related rows by
 * itself.
 */
package com.tordevio.sdk.scanning.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table DOCUMENT_PAGE: the stored form of a scanning DocumentPage, as JSON with
 * the columns the upload queue selects on.
 */
public class DocumentPage {

    private Long id;
    private String uuid;
    private String localUuid;
    private String json;
    /**
     * Nullable; Document.getPages lists a document's pages sorted on this value ascending, and
     * SQLite puts NULL numbers first.
     */
    private Integer pageNumber;
    /**
     * Holds the _id of the owning Document row. getPages matches on it, so a page with a null
     * documentId is never returned for any document.
     */
    private Long documentId;
    /**
     * Primitive flags, so they are never null and fit the NOT NULL columns; a new page starts with
     * all three false.
     */
    private boolean uploaded;
    private boolean deleted;
    private boolean finalized;
    /**
     * Persisted as milliseconds since the epoch; null stays NULL.
     */
    private Date lastUpdated;

    public DocumentPage() {
    }

    public DocumentPage(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of DOCUMENT_PAGE; id may be null to let SQLite assign the
     * key on insert.
     */
    public DocumentPage(Long id, String uuid, String localUuid, String json, Integer pageNumber,
            Long documentId, boolean uploaded, boolean deleted, boolean finalized, Date lastUpdated) {
        this.id = id;
        this.uuid = uuid;
        this.localUuid = localUuid;
        this.json = json;
        this.pageNumber = pageNumber;
        this.documentId = documentId;
        this.uploaded = uploaded;
        this.deleted = deleted;
        this.finalized = finalized;
        this.lastUpdated = lastUpdated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocalUuid() {
        return localUuid;
    }

    public void setLocalUuid(String localUuid) {
        this.localUuid = localUuid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getFinalized() {
        return finalized;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
