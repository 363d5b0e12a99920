package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;

/**
 * The details of one sent document arrived from the document service.
 */
public class DocumentDetailsFetchedEvent {
    protected SentDocument mDocument;

    public DocumentDetailsFetchedEvent(SentDocument document) {
        mDocument = document;
    }

    public SentDocument getDocument() {
        return mDocument;
    }
}
