package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;

import java.util.List;

/**
 * A page of sent documents arrived from the document service.
 */
public class DocumentListChangedEvent {
    protected List<SentDocument> mDocuments;

    public DocumentListChangedEvent(List<SentDocument> documents) {
        mDocuments = documents;
    }

    public List<SentDocument> getDocuments() {
        return mDocuments;
    }
}
