/*
 * Holds one batch of sent documents from a listing, with a cursor for the next batch. Each
 * document arrives inside a SentDocumentWrapper and each page inside a SentDocumentPageWrapper.
 * getDocuments and SentDocument.getPages unwrap these into plain lists each time they are called.
 * Most nested classes have only protected fields and getters, so their values come from whatever
 * fills the fields directly; SentDocumentLastSentTo is the only one with setters.
 */
package com.tordevio.sdk.scanning;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SentDocumentResponse {

	protected List<SentDocumentWrapper> documents;
	protected String nextBatch;

  public String getNextBatch() {
    return nextBatch;
  }

  /**
   * Builds a new list on every call by unwrapping each wrapper in order, so changing the returned
   * list does not change this response. An empty documents list gives an empty result. A null
   * documents list makes the loop throw NullPointerException, and a wrapper with a null document
   * adds a null entry.
   */
  public List<SentDocument> getDocuments() {
    List<SentDocument> docs = new ArrayList<SentDocument>();
    for (SentDocumentWrapper w : documents) {
      docs.add(w.getDocument());
    }
    return docs;
  }

  /**
   * Has no getters, so its protected fields can only be read from this package or from subclasses.
   */
  public static class SentDocumentHistory {
    protected SentDocumentCustomer customer;
    protected String email;
    protected String lastTransmissionStatus;
    protected Date sentAt;

  }

  public static class SentDocumentPageWrapper {
    protected SentDocumentPage page;
    /**
     * Protected, so it can be reached from this package, which is how SentDocument.getPages uses
     * it.
     */
    protected SentDocumentPage getPage() {
      return page;
    }
  }

  public static class SentDocumentCustomer {
    protected Long id;
    protected String name;
    public String getName() {
      return name;
    }
    public Long getId() {
      return id;
    }
  }

  public static class SentDocumentLastSentTo {
    /**
     * Holds the delivered value as a plain string; lastTransmissionStatus is stored as a free
     * string and is never checked against it here.
     */
    public static final String DELIVERED_STATUS = "delivered";
    protected SentDocumentCustomer customer;
    protected String email;
    protected String lastTransmissionStatus;
    protected Date sentAt;

    public String getLastTransmissionStatus() {
      return lastTransmissionStatus;
    }
    public void setLastTransmissionStatus(String lastTransmissionStatus) {
      this.lastTransmissionStatus = lastTransmissionStatus;
    }
    public String getEmail() {
      return email;
    }
    public void setEmail(String email) {
      this.email = email;
    }
    public Date getSentAt() {
      return sentAt;
    }
    public void setSentAt(Date sentAt) {
      this.sentAt = sentAt;
    }
    public SentDocumentCustomer getCustomer() {
      return customer;
    }
    public void setCustomer(SentDocumentCustomer customer) {
      this.customer = customer;
    }
  }

  public static class SentDocumentCreatedBy {
    protected String email;
    protected String name;
    public String getEmail() {
      return email;
    }
    public String getName() {
      return name;
    }
  }

  public static class SentDocumentStatus {
    protected String code;
    protected String name;
    public String getName() {
      return name;
    }
    public String getCode() {
      return code;
    }
  }

  public static class SentDocument {

    protected String billOfLadingNumber;
    protected String confirmationNumber;
    protected Date createdAt;
    protected SentDocumentCreatedBy createdBy;
    protected String defaultVersion;
    protected String detailsUrl;
    protected String displayStatus;
    protected String documentTypeString;
    /**
     * Primitive flags stay false when no value was ever set, while the Integer and object fields
     * stay null.
     */
    protected boolean failed;
    protected String header;
    protected SentDocumentHistory[] history;
    protected SentDocumentLastSentTo lastSentTo;
    protected String loadNumber;
    protected Integer numberOfPages;
    protected SentDocumentPageWrapper[] pages;
    protected String pdfUrl;
    protected boolean ready;
    protected String rescanRequestId;
    protected SentDocumentStatus status;
    protected String thumbnailUrl;
    protected String uuid;

    public boolean isReady() {
      return ready;
    }

    public boolean isFailed() {
      return failed;
    }

    public String getUuid() {
      return uuid;
    }

    public String getDocumentTypeString() {
      return documentTypeString;
    }

    public String getDefaultVersion() {
      return defaultVersion;
    }

    public String getHeader() {
      return header;
    }

    public String getThumbnailUrl() {
      return thumbnailUrl;
    }

    public String getBillOfLadingNumber() {
      return billOfLadingNumber;
    }

    public String getLoadNumber() {
      return loadNumber;
    }

    public String getDetailsUrl() {
      return detailsUrl;
    }

    public String getPdfUrl() {
      return pdfUrl;
    }

    public String getRescanRequestId() {
      return rescanRequestId;
    }

    public String getConfirmationNumber() {
      return confirmationNumber;
    }

    public String getDisplayStatus() {
      return displayStatus;
    }

    public Integer getNumberOfPages() {
      return numberOfPages;
    }

    public SentDocumentStatus getStatus() {
      return status;
    }

    public SentDocumentCreatedBy getCreatedBy() {
      return createdBy;
    }

    public SentDocumentLastSentTo getLastSentTo() {
      return lastSentTo;
    }

    public Date getCreatedAt() {
      return createdAt;
    }

    /**
     * Unwraps pages the same way getDocuments unwraps documents: a new list on each call, and a
     * NullPointerException if pages is null.
     */
    public List<SentDocumentPage> getPages() {
      List<SentDocumentPage> p = new ArrayList<SentDocumentPage>();
      for (SentDocumentPageWrapper w : pages) {
        p.add(w.getPage());
      }
      return p;
    }

    /**
     * Returns the stored array itself, so writing into it changes this document's history.
     */
    public SentDocumentHistory[] getHistory() {
      return history;
    }

  }

  public static class SentDocumentWrapper {

    protected SentDocument document;

    public SentDocument getDocument() {
      return document;
    }
  }
}
