/*
 * Holds one rescan request as plain mutable fields, each null until set. Every getter returns the
 * stored reference and every setter keeps the one it is given. The lists, the map, the array and
 * the dates are therefore shared with the caller rather than copied.
 */
package com.tordevio.sdk.scanning;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A request from the document service to scan a sent document again, with the reasons the
 * driver may give to decline it. Read from JSON with underscore names (client_load_id, ...).
 */
public class RescanRequest {

    protected String id;
    /**
     * Values are typed Object, so a reader must check each value's type before casting it.
     */
    protected Map<String, Object> customMetadata;
    protected String billOfLadingNumber;
    protected String clientLoadId;
    /**
     * The decline choices are null, not empty, when none were set, so check before iterating.
     */
    protected List<DeclineReason> availableDeclineReasons;
    /**
     * This is an array, so changing an element through getDocumentTypes changes the value this
     * request holds too.
     */
    protected String[] documentTypes;
    /**
     * Date is mutable, so a caller that changes a returned date changes this request's value.
     */
    protected Date createdAt;
    protected Date documentCreatedAt;
    protected String customerName;
    protected String loadNumber;
    protected String notes;
    protected String thumbnailUrl;
    /**
     * Null until set, and ordered as the list given to the setter.
     */
    protected List<RescanDocumentPage> documentPages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Object> getCustomMetadata() {
        return customMetadata;
    }

    /**
     * Stores the map itself, so entries the caller adds later appear in this request.
     */
    public void setCustomMetadata(Map<String, Object> customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getBillOfLadingNumber() {
        return billOfLadingNumber;
    }

    public void setBillOfLadingNumber(String billOfLadingNumber) {
        this.billOfLadingNumber = billOfLadingNumber;
    }

    public String getClientLoadId() {
        return clientLoadId;
    }

    public void setClientLoadId(String clientLoadId) {
        this.clientLoadId = clientLoadId;
    }

    public List<DeclineReason> getAvailableDeclineReasons() {
        return availableDeclineReasons;
    }

    public void setAvailableDeclineReasons(List<DeclineReason> availableDeclineReasons) {
        this.availableDeclineReasons = availableDeclineReasons;
    }

    public String[] getDocumentTypes() {
        return documentTypes;
    }

    public void setDocumentTypes(String[] documentTypes) {
        this.documentTypes = documentTypes;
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

    public List<RescanDocumentPage> getDocumentPages() {
        return documentPages;
    }

    /**
     * Keeps the list given, so later changes by the caller show up here.
     */
    public void setDocumentPages(List<RescanDocumentPage> documentPages) {
        this.documentPages = documentPages;
    }
}
