/*
 * Keeps scanned documents and their pages in a local SQLite database through greenDAO, and fetches
 * already-sent documents from a remote service with Volley. Each public model object is stored as
 * an entity that holds a JSON copy of its exposed fields, plus separate columns for ids and status
 * flags. The to/from conversion methods move data between the two forms, and on load the column
 * values override the JSON. Status changes are written with raw SQL updates inside transactions,
 * so callers must reload with refresh or unload cached entities to see them. Network results and
 * failures are reported only as EventBus events, never as return values.
 */
package com.tordevio.sdk.scanning;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.dao.DaoMaster;
import com.tordevio.sdk.scanning.internal.dao.DaoSession;
import com.tordevio.sdk.scanning.internal.dao.DocumentDao;
import com.tordevio.sdk.scanning.internal.dao.DocumentPageDao;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

public class DocumentManager {

    private static final String TAG = "eleos-mobile-sdk.scan";
    /**
     * Age cutoff for purgeOrphanedDocuments: 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private static long TWELVE_HOURS = 12 * 60 * 60 * 1000;
    /**
     * Key under which setSent stores the formatted send time in a document's custom map.
     */
    public static final String CUSTOM_SENT_AT = "SentAt";

    /**
     * Filled by the inject call in the constructor and null until then, so nothing may use these
     * fields before that call runs.
     */
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected SessionManager mSessionManager;

    protected InjectingApplication mApplication;
    protected final DocumentDao mDocumentDao;
    protected final DocumentPageDao mDocumentPageDao;
    protected DateFormat mDateFormat;
    /**
     * Cursor for paging through sent documents: the full URL of the next page to request, or null
     * to start over from the first page.
     */
    protected String mNextSentDocumentPage;

    public DocumentManager(Application app) {
    	// The cast throws ClassCastException unless the application is an InjectingApplication,
    	// which supplies the object graph and the inject calls used when converting entities.
    	mApplication = (InjectingApplication) app;
        mApplication.getObjectGraph().inject(this);

        // The database file is named after this class's package. Both DAOs come from one session,
        // so they share one database and identity scope.
        DaoMaster.DevOpenHelper helper =
            new DaoMaster.DevOpenHelper(mApplication, getClass().getPackage().getName(), null);
        DaoMaster dm = new DaoMaster(helper.getWritableDatabase());
        DaoSession session = dm.newSession();

        mDocumentDao = session.getDocumentDao();
        mDocumentPageDao = session.getDocumentPageDao();

        // Formats send times as month/day/year and 24-hour time with a literal GMT suffix. The
        // time zone is set to GMT so the suffix matches the printed clock.
        mDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss 'GMT'", Locale.US);
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Used for the locally stored JSON. Only fields marked with Gson's Expose annotation are
     * written or read, and dates use a pattern with a numeric zone offset such as +0000.
     */
    public static Gson createGson() {
        return new GsonBuilder()
               .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
               .excludeFieldsWithoutExposeAnnotation()
               .create();
    }

    /**
     * Used to parse server responses. All fields are mapped, and camelCase field names are matched
     * to lower-case underscore keys, so a field nextBatch reads the key next_batch. The later
     * naming-policy call is the one that takes effect.
     */
    public static Gson createGsonWithUnderscoreNamingPolicy() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

    }

    public List<Document> fetch() {
    	return toDocumentList(mDocumentDao.loadAll());
    }

    /**
     * Selects documents whose Uploaded column is false. When includeTodos is false, those whose
     * isTodoDoc() is true are filtered out in memory; otherwise the query result is returned as
     * is.
     */
    public List<Document> fetchRemainingDocuments(boolean includeTodos) {
        List<Document> raw = toDocumentList(mDocumentDao.queryBuilder()
                .where(DocumentDao.Properties.Uploaded.eq(false)).list());
        List<Document> documents;
        if (!includeTodos) {
            documents = new ArrayList<Document>();
            for (Document d : raw) {
                if (!d.isTodoDoc()) {
                    documents.add(d);
                }
            }
        } else {
            documents = raw;
        }
        return documents;
    }

    /**
     * qb only supplies the and() combinator. The query runs on a second builder and returns
     * unuploaded documents whose Closed column is true.
     */
    public List<Document> fetchRemainingClosedDocuments() {
        QueryBuilder<com.tordevio.sdk.scanning.internal.dao.Document> qb = mDocumentDao.queryBuilder();
        return toDocumentList(mDocumentDao.queryBuilder()
                .where(qb.and(DocumentDao.Properties.Uploaded.eq(false),
                        (DocumentDao.Properties.Closed.eq(true)))).list());     
    }

    /**
     * The document is only logged. The service is started with a bare intent, so what it uploads
     * is left to the service and the database.
     */
    public void upload(Document document) {
        Log.d(TAG, "Starting document upload: " + document);
        mApplication.startService(new Intent(mApplication.getApplicationContext(), UploadService.class));
    }

    /**
     * Updates the db with send attempt metadata and starts the upload service.
     */
    public void send(List<Document> documents) {
        Log.d(TAG, "Sending batch: " + documents);
        // One timestamp is shared by the whole batch, so every document gets the same SentAt
        // value.
        Date sentAt = new Date();
        for (Document doc : documents) {
        	setSent(doc, sentAt);
            // setSent writes through raw SQL, which bypasses greenDAO's identity scope. Unloading
            // drops the cached entity so the next load reads the new Closed flag and JSON.
            mDocumentDao.unload(doc.getId());
        }

        // The service is started once per batch, after all rows are marked, and is started even
        // for an empty list.
        mApplication.startService(new Intent(mApplication.getApplicationContext(), UploadService.class));
    }

    public void purgeOrphanedDocuments() {
        QueryBuilder<com.tordevio.sdk.scanning.internal.dao.Document> qb = mDocumentDao.queryBuilder();
        // Candidates are documents that are neither uploaded nor closed.
        List<Document> docs = toDocumentList(mDocumentDao.queryBuilder()
                .where(qb.and(DocumentDao.Properties.Uploaded.eq(false),
                        (DocumentDao.Properties.Closed.eq(false)))).list());

        for (Document doc : docs) {
            // Example: with now at T ms, a document last updated before T − 43,200,000 is purged.
            // toDao stamps lastUpdated on every save, so any save resets the clock. Documents
            // whose page list is null are kept.
            long before = System.currentTimeMillis() - TWELVE_HOURS;
            if (doc.getLastUpdated().before(new Date(before)) && doc.getPages() != null) {
                Log.d(TAG, "Purging orphaned document.");
                List<DocumentPage> pages = doc.getPages();
                for (DocumentPage page : pages) {
                    // Image files are removed before the page rows, since nothing refers to them
                    // afterward.
                    if (page.getImageSet() != null) {
                        page.getImageSet().deleteImages();
                    }
                    delete(page);
                }
                // delete(Document) deletes the document's pages again by id before removing the
                // document row.
                delete(doc);
            }
        }
    }

    /**
     * Deletes all database records.
     */
    public void destroyEverything() {
        // Drops the tables with if-exists and recreates them with if-not-exists, leaving empty
        // tables. Cached entities in the DAO identity scope are not cleared here.
        DaoMaster.dropAllTables(mDocumentDao.getDatabase(), true);
        DaoMaster.createAllTables(mDocumentDao.getDatabase(), true);
    }

    /**
     * Requests sent documents without a load-number filter.
     */
    public void fetchSent(boolean fromStart, Integer maxAgeSeconds) {
        fetchSent(fromStart, null, maxAgeSeconds);
    }

    /**
     * Does nothing unless the session holds an authentication for which isDriveAxleAuthenticated()
     * is true; no events are posted in that case.
     */
    public void fetchSent(boolean fromStart, String loadNumber, Integer maxAgeSeconds) {
        if (mSessionManager.getAuthentication() == null ||
        		mSessionManager.getAuthentication().isDriveAxleAuthenticated() == false) {
            return;
        }

        String token = mSessionManager.getAuthentication()
                		.getDriveAxleAuthentication().getAccessToken();
        // A first-page URL is built only when starting over or when no next page is stored.
        // Otherwise the stored URL is reused, and loadNumber and maxAgeSeconds are ignored.
        if (fromStart || mNextSentDocumentPage == null) {
	        Uri.Builder uriBuilder =
                Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/documents/sent.json").buildUpon().
	                appendQueryParameter("only_ready", "false").
	                appendQueryParameter("include_history", "false").
	                appendQueryParameter("auth_token", token);
	        // pro_number and during are added only when they are given, so null means no filter on
	        // that field.
	        if(loadNumber != null) {
		        uriBuilder = uriBuilder.appendQueryParameter("pro_number", loadNumber);
	        }
	        if(maxAgeSeconds != null) {
		        uriBuilder = uriBuilder.appendQueryParameter("during", maxAgeSeconds.toString());
	        }
            mNextSentDocumentPage = uriBuilder.build().toString();
        }

        final Gson gson = createGsonWithUnderscoreNamingPolicy();
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        FormRequest req = new FormRequest(Request.Method.GET, mNextSentDocumentPage, null, headers,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Summary response " + response);
                    SentDocumentResponse responseObj =
                        gson.fromJson(response, SentDocumentResponse.class);
                    // The response's next batch becomes the cursor. If it is null, the next call
                    // starts again from the first page.
                    mNextSentDocumentPage = responseObj.getNextBatch();
                    // Ended is posted before the list, so listeners see the sync finish and then
                    // receive the documents.
                    mEventBus.post(new SynchronizeEndedEvent());
                    mEventBus.post(new DocumentListChangedEvent(responseObj.getDocuments()));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	// On failure, Failed is posted before Ended, so the Started event posted below
                	// is matched by one Ended on both paths.
                	mEventBus.post(new SynchronizeFailedEvent(error));
                	mEventBus.post(new SynchronizeEndedEvent());
                    Log.d(TAG, "err" + error);
                }
            });
        // 15 s timeout with one retry and backoff multiplier 1. Volley adds timeout × multiplier
        // after a failure, so the retry waits up to 30 s.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1));
        // Posted before queueing, so listeners see the start before any response event.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(req);
    }

    public void fetchDetails(final String detailsUrl) {
        // A null URL only logs an error; no events are posted.
        if (detailsUrl == null) {
            Log.e(TAG, "Details url is null.");
            return;
        }

        // This checks that getDriveAxleAuthentication() is present, not isDriveAxleAuthenticated()
        // as fetchSent does.
        if (mSessionManager.getAuthentication() == null ||
        		mSessionManager.getAuthentication().getDriveAxleAuthentication() == null) {
            return;
        }

        String token = mSessionManager.getAuthentication().getDriveAxleAuthentication()
                				.getAccessToken();
        // The access token is appended to the given URL as the auth_token query parameter, and any
        // parameters already in the URL are kept.
        Uri uri = Uri.parse(detailsUrl).buildUpon().appendQueryParameter("auth_token", token).build();
        final Gson gson = createGsonWithUnderscoreNamingPolicy();
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        // Replaces any Accept value in the map returned by makeDriveAxleHeaders.
        headers.put("Accept", "*/*");
        FormRequest req = new FormRequest(Request.Method.GET, uri.toString(), null, headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Details response " + response);
                // The details reply is a wrapper object, and only its document is posted.
                SentDocumentResponse.SentDocumentWrapper responseObj =
                    gson.fromJson(response, SentDocumentResponse.SentDocumentWrapper.class);
                mEventBus.post(new SynchronizeEndedEvent());
                mEventBus.post(new DocumentDetailsFetchedEvent(responseObj.getDocument()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mEventBus.post(new SynchronizeFailedEvent(error));
            	mEventBus.post(new SynchronizeEndedEvent());
                Log.d(TAG, "err" + error);
            }
        });
        
        // 10 s timeout with one retry. With multiplier 1, the retry waits up to 20 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(req);
    }

    /**
     * Expects getPages() to be non-null. The page rows are deleted first, then the document row,
     * each matched by id.
     */
    public void delete(Document doc) {
        List<DocumentPage> pages = doc.getPages();
        for (DocumentPage page : pages) {
            delete(page);
        }
        mDocumentDao.delete(toDao(doc));
    }

    /**
     * A null id means the document was never stored, so insert returns the new row id. Otherwise
     * the row with that id is overwritten and the existing id is returned. In both cases toDao
     * stamps lastUpdated with the current time.
     */
    long insertOrUpdate(Document doc) {
        long id;
        if (doc.getId() == null) {
            Log.v(TAG, "Inserting new document: " + doc);
            id = mDocumentDao.insert(toDao(doc));
        } else {
            Log.v(TAG, "Updating document: " + doc);
            mDocumentDao.update(toDao(doc));
            id = doc.getId();
        }
        return id;
    }

    /**
     * Same insert-or-update rule as for documents, keyed on the page id.
     */
    long insertOrUpdate(DocumentPage page) {
        long id;
        if (page.getId() == null) {
            id = mDocumentPageDao.insert(toDao(page));
        } else {
            mDocumentPageDao.update(toDao(page));
            id = page.getId();
        }
        return id;
    }

    void delete(DocumentPage page) {
        mDocumentPageDao.delete(toDao(page));
    }

    /**
     * Counts unuploaded documents with a COUNT query, without converting them.
     */
    long remainingDocumentCount() {
        return mDocumentDao.queryBuilder()
            .where(DocumentDao.Properties.Uploaded.eq(false))
            .count();
    }

    Document findDocument(long key) {
        return findDocument(key, false);
    }

    /**
     * refresh evicts the cached entity first, so values written by raw SQL are read from the
     * database; without it greenDAO may return the cached copy. Returns null when no row has that
     * key.
     */
    Document findDocument(long key, boolean refresh) {
        if (refresh) { mDocumentDao.unload(key); }
        return toDocument(mDocumentDao.load(key));
    }

    /**
     * Returns null when no row has that local UUID. limit(1) keeps unique() from failing on
     * duplicates.
     */
    Document findDocumentByLocalUuid(String localUuid) {
        return toDocument(mDocumentDao.queryBuilder()
                .where(DocumentDao.Properties.LocalUuid.eq(localUuid))
                .limit(1)
                .unique());
    }

    /**
     * Next upload candidate: the unuploaded document with the oldest LastAttempt, with ties going
     * to the lowest id. SQLite sorts nulls first in ascending order, so never-attempted documents
     * come before retried ones.
     */
    Document getNextDocument() {
        return toDocument(mDocumentDao.queryBuilder()
          .where(DocumentDao.Properties.Uploaded.eq(false))
          .orderAsc(DocumentDao.Properties.LastAttempt, DocumentDao.Properties.Id)
          .limit(1)
          .unique());
    }

    /**
     * Returns the lowest-numbered page of the document that is neither deleted nor uploaded, with
     * ties going to the lowest id. Returns null when every page is deleted or uploaded.
     */
    DocumentPage getNextDocumentPage(Document doc) {
        return toDocumentPage(mDocumentPageDao.queryBuilder()
            .where(DocumentPageDao.Properties.Deleted.eq(false),
                DocumentPageDao.Properties.Uploaded.eq(false),
                DocumentPageDao.Properties.DocumentId.eq(doc.getId()))
            .orderAsc(DocumentPageDao.Properties.PageNumber, DocumentPageDao.Properties.Id)
            .limit(1)
            .unique());
    }

    List<DocumentPage> getPages(Document doc) {
        // The document must still exist in the database, since load returns null otherwise.
        com.tordevio.sdk.scanning.internal.dao.Document daoObj = mDocumentDao.load(doc.getId());
        // Clears greenDAO's cached to-many list, so getPages re-queries the page table and picks
        // up pages added since the list was first read.
        daoObj.resetPages();
        return toDocumentPageList(daoObj.getPages());
    }

    /**
     * Builds the entity from a JSON copy plus column values; the columns are what the queries
     * filter on.
     */
    protected com.tordevio.sdk.scanning.internal.dao.Document toDao(Document doc) {
        com.tordevio.sdk.scanning.internal.dao.Document dao;

        if (doc == null) {
            dao = null;
        } else {
            Gson gson = createGson();
            dao = new com.tordevio.sdk.scanning.internal.dao.Document();

            dao.setJson(gson.toJson(doc));
            dao.setId(doc.getId());
            dao.setUuid(doc.getUuid());
            dao.setLocalUuid(doc.getLocalUuid());
            dao.setUploaded(doc.isUploaded());
            dao.setInitialized(doc.isInitialized());
            dao.setClosed(doc.isClosed());
            dao.setFinalized(doc.isFinalized());
            dao.setLastAttempt(doc.getLastUploadAttempt());
            // lastUpdated is always the time of conversion, not the document's own value, so each
            // save counts as an update for purgeOrphanedDocuments.
            dao.setLastUpdated(new Date());
        }

        return dao;
    }

    protected Document toDocument(com.tordevio.sdk.scanning.internal.dao.Document dao) {
        Document doc;
        if (dao == null) {
            doc = null;
        } else {
            Gson gson = createGson();
            // The JSON supplies the exposed fields. The column values set below then override any
            // matching fields, so the columns win when the two disagree.
            doc = gson.fromJson(dao.getJson(), Document.class);

            // Supplies the new object's injected dependencies, which Gson does not set.
            mApplication.inject(doc);

            doc.setId(dao.getId());
            doc.setUuid(dao.getUuid());
            doc.setLocalUuid(dao.getLocalUuid());
            doc.setUploaded(dao.getUploaded());
            doc.setInitialized(dao.getInitialized());
            doc.setClosed(dao.getClosed());
            doc.setFinalized(dao.getFinalized());
            doc.setLastUploadAttempt(dao.getLastAttempt());
            // dao.getPages() loads the page rows lazily through greenDAO, so converting a document
            // also converts all its pages.
            doc.setPages(toDocumentPageList(dao.getPages()));
            doc.setLastUpdated(dao.getLastUpdated());
        }
        return doc;
    }

    protected com.tordevio.sdk.scanning.internal.dao.DocumentPage toDao(DocumentPage page) {
        com.tordevio.sdk.scanning.internal.dao.DocumentPage dao;

        if (page == null) {
            dao = null;
        } else {
            Gson gson = createGson();
            dao = new com.tordevio.sdk.scanning.internal.dao.DocumentPage();

            dao.setJson(gson.toJson(page));
            dao.setId(page.getId());
            dao.setUuid(page.getUuid());
            dao.setLocalUuid(page.getLocalUuid());
            dao.setPageNumber(page.getPageNumber());
            dao.setDocumentId(page.getDocumentId());
            dao.setUploaded(page.isUploaded());
            dao.setDeleted(page.isDeleted());
            dao.setFinalized(page.isFinalized());
            dao.setLastUpdated(new Date());
        }

        return dao;
    }

    protected DocumentPage toDocumentPage(com.tordevio.sdk.scanning.internal.dao.DocumentPage dao) {
        DocumentPage page;

        if (dao == null) {
            page = null;
        } else {
            Gson gson = createGson();
            page = gson.fromJson(dao.getJson(), DocumentPage.class);

            mApplication.inject(page);

            page.setId(dao.getId());
            page.setUuid(dao.getUuid());
            page.setLocalUuid(dao.getLocalUuid());
            page.setPageNumber(dao.getPageNumber());
            page.setDocumentId(dao.getDocumentId());
            page.setUploaded(dao.getUploaded());
            page.setDeleted(dao.getDeleted());
            page.setFinalized(dao.getFinalized());
        }

        return page;
    }

    protected List<DocumentPage> toDocumentPageList(List<com.tordevio.sdk.scanning.internal.dao.DocumentPage> daos) {
        List<DocumentPage> pages = new ArrayList<DocumentPage>();
        for (com.tordevio.sdk.scanning.internal.dao.DocumentPage dao : daos) {
            pages.add(toDocumentPage(dao));
        }

        return pages;
    }

    protected List<Document> toDocumentList(List<com.tordevio.sdk.scanning.internal.dao.Document> daos) {
        List<Document> docs = new ArrayList<Document>();
        for (com.tordevio.sdk.scanning.internal.dao.Document doc : daos) {
            docs.add(toDocument(doc));
        }

        return docs;
    }

    /**
     * This method will make sure that a document
     * is properly set as initialized while
     * using an exclusive database lock.
     *
     * The document and it's UUID are stored.
     *
     * If the update doesn't affect exactly one record,
     * the assertion fails.
     *
     * @param doc The document to update.
     * @param uuid The returned UUID for this document.
     * @return Document
     */
    public Document setDocumentInitialized(Document doc, String uuid) {
        // A refreshed copy is loaded, so the returned object reflects the database rather than the
        // caller's instance.
        Document nDoc = findDocument(doc.getId(), true);
        nDoc.setUuid(uuid);
        nDoc.setInitialized(true);

        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            // Only the two columns change; the JSON column is left as it was.
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(DocumentDao.Properties.Initialized.columnName, true);
            cv.put(DocumentDao.Properties.Uuid.columnName, uuid);

            // The table and _ID names are hard-coded and must match the greenDAO schema. The
            // cached row keeps its old values after this update, so later reads that need the new
            // values must load with refresh.
            int rowsUpdated = db.update("DOCUMENT", cv,"_ID = ?", new String[] { doc.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Returns the refreshed copy, not the argument, with uuid and initialized set in memory to
        // match the row.
        return nDoc;
    }


    /**
     * This method will set the last attempt date
     * of this document using an exclusive
     * database lock.
     *
     * If the update doesn't affect exactly one record,
     * the assertion fails.
     *
     * @param doc The document to update.
     * @return Document
     */
    public Document setAttempted(Document doc) {
        Document nDoc = findDocument(doc.getId(), true);
        // The in-memory change comes from Document.setAttempted(), while the column gets the
        // current epoch milliseconds as a decimal string, so the two values can differ slightly.
        nDoc.setAttempted();

        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(DocumentDao.Properties.LastAttempt.columnName, String.valueOf(System.currentTimeMillis()));

            int rowsUpdated = db.update("DOCUMENT", cv,"_ID = ?", new String[] { doc.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return nDoc;
    }

    /**
     * This method will set a document as uploaded.
     *
     * @param doc The document to update.
     * @return Document
     */
    public Document setUploaded(Document doc) {
        // Only the Uploaded column is written and the argument object is left unchanged, so
        // callers should use the returned copy.
        Document nDoc = findDocument(doc.getId(), true);
        nDoc.setUploaded(true);

        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(DocumentDao.Properties.Uploaded.columnName, true);

            int rowsUpdated = db.update("DOCUMENT", cv,"_ID = ?", new String[] { doc.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return nDoc;
    }

    /**
     * Mark the document as closed in the database
     * and add this event to its custom data.
     */
    public Document setSent(Document doc, Date sentAt) {
        Gson gson = createGson();
        Document nDoc = findDocument(doc.getId(), true);
        // When the row is gone, nothing is written and null is returned.
        if (nDoc == null) {
            nDoc = null;
        } else {
        
	        // The returned copy is marked closed in memory. The SentAt entry goes into the
	        // argument doc's custom map, which is created if absent.
	        nDoc.setClosed(true);
	        if (doc.getCustom() == null) {
	            doc.setCustom(new HashMap<String, String>());
	        }
	
	        // Example: a send at 14:05:09 UTC is stored as a value ending in "14:05:09 GMT".
	        doc.getCustom().put(CUSTOM_SENT_AT, mDateFormat.format(sentAt));
	
	        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
	        try {
	            db.beginTransaction();
	
	            ContentValues cv = new ContentValues();
	            cv.put(DocumentDao.Properties.Closed.columnName, true);
	
	            // Closed and the JSON are written in one transaction, so either both change or
	            // neither does.
	            int rowsUpdated = db.update("DOCUMENT", cv,"_ID = ?", new String[] { doc.getId().toString() });
	            assert rowsUpdated == 1;
	
	            ContentValues jsonVals = new ContentValues();
	            // The JSON stored is the argument's, including SentAt. The returned copy's custom
	            // map is the one loaded from the database.
	            jsonVals.put(DocumentDao.Properties.Json.columnName, gson.toJson(doc));
	            int jsonRowsUpdated = db.update("DOCUMENT", jsonVals,"_ID = ?", new String[] { doc.getId().toString() });
	            assert jsonRowsUpdated == 1;
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
        }
        return nDoc;
    }

    /**
     * Update the JSON property of the document.
     */
    public Document updateJson(Document doc){
        Gson gson = createGson();

        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(DocumentDao.Properties.Json.columnName, gson.toJson(doc));
            int rowsUpdated = db.update("DOCUMENT", cv,"_ID = ?", new String[] { doc.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return doc;
    }

    public void savePageNumberAndDocumentId(DocumentPage page) {
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(DocumentPageDao.Properties.PageNumber.columnName, page.getPageNumber());
            cv.put(DocumentPageDao.Properties.DocumentId.columnName, page.getDocumentId());
            int rowsUpdated = db.update("DOCUMENT_PAGE", cv,"_ID = ?", new String[] { page.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // As in send: the cached page would hide the new number from the next load.
        mDocumentPageDao.unload(page.getId());
    }

    public void saveUploaded(DocumentPage page) {
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            // Only the Uploaded column is set; the page object passed in is not changed.
            cv.put(DocumentPageDao.Properties.Uploaded.columnName, true);
            int rowsUpdated = db.update("DOCUMENT_PAGE", cv,"_ID = ?", new String[] { page.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveUuidAndJson(DocumentPage page) {
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            // Set before serializing, so the stored JSON records the page as uploaded. The
            // Uploaded column itself is not written here, and on load the column value wins.
            page.setUploaded(true);

            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(DocumentPageDao.Properties.Uuid.columnName, page.getUuid());
            cv.put(DocumentPageDao.Properties.Json.columnName, createGson().toJson(page));
            int rowsUpdated = db.update("DOCUMENT_PAGE", cv,"_ID = ?", new String[] { page.getId().toString() });
            assert rowsUpdated == 1;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unloads the pages from the document from the DAO
     * identity scope.
     */
    public void unloadPages(Document document) {
        // Each page id is evicted from the page DAO's identity scope, so the next load reads the
        // database. Expects getPages() to be non-null.
        for (DocumentPage page : document.getPages()) {
            mDocumentPageDao.unload(page.getId());
        }
    }

    /**
     * Callback that receives a persistence entity to modify.
     */
    public interface DocumentUpdater {
        public void update(com.tordevio.sdk.scanning.internal.dao.Document dao);
    }
}
