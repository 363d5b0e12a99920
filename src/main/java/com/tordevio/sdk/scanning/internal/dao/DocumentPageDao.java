/*
 * Maps DocumentPage entities to the DOCUMENT_PAGE table in the same way DocumentDao maps
 * documents, and also serves the one-to-many link from a document to its pages. Document.getPages
 * calls _queryDocument_Pages with the document's id. The query is built once per DAO and cached in
 * document_PagesQuery, then re-bound on each call on a per-thread copy. Bind indices are Property
 * ordinals plus one, and cursor positions are offset plus ordinal.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/** DAO for table DOCUMENT_PAGE. */
public class DocumentPageDao extends AbstractDao<DocumentPage, Long> {

    public static final String TABLENAME = "DOCUMENT_PAGE";

    /**
     * Properties of entity DocumentPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalUuid = new Property(2, String.class, "localUuid", false, "LOCAL_UUID");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
        /**
         * Integer.class mirrors the nullable Integer field; the value is bound with bindLong and
         * read with getInt.
         */
        public final static Property PageNumber = new Property(4, Integer.class, "pageNumber", false, "PAGE_NUMBER");
        /**
         * Holds the owning document's _id; the pages query filters on this column.
         */
        public final static Property DocumentId = new Property(5, Long.class, "documentId", false, "DOCUMENT_ID");
        public final static Property Uploaded = new Property(6, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property Finalized = new Property(8, boolean.class, "finalized", false, "FINALIZED");
        public final static Property LastUpdated = new Property(9, Date.class, "lastUpdated", false, "LAST_UPDATED");
    };

    /**
     * Built lazily on first use inside synchronized(this) and reused afterwards; parameters are
     * only ever set on its per-thread copies.
     */
    private Query<DocumentPage> document_PagesQuery;

    public DocumentPageDao(DaoConfig config) {
        super(config);
    }

    public DocumentPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DOCUMENT_ID carries no foreign key constraint, so deleting a document row leaves its
        // page rows in place.
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT_PAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOCAL_UUID' TEXT," + // 2: localUuid
                "'JSON' TEXT," + // 3: json
                "'PAGE_NUMBER' INTEGER," + // 4: pageNumber
                "'DOCUMENT_ID' INTEGER," + // 5: documentId
                "'UPLOADED' INTEGER NOT NULL ," + // 6: uploaded
                "'DELETED' INTEGER NOT NULL ," + // 7: deleted
                "'FINALIZED' INTEGER NOT NULL ," + // 8: finalized
                "'LAST_UPDATED' INTEGER);"); // 9: lastUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT_PAGE'");
    }

    /**
     * Evicts the entity with this key from the identity scope, so the next load reads the row
     * from the database (after it was changed with raw SQL).
     */
    public void unload(Long key) {
        if (identityScope != null && key != null) {
            identityScope.remove(key);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentPage entity) {
        // Clearing first matters because the statement is reused; without it, a null field here
        // would keep the value bound for the previous page.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String localUuid = entity.getLocalUuid();
        if (localUuid != null) {
            stmt.bindString(3, localUuid);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
        Integer pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            // Unboxed and widened to long; a null pageNumber stays unbound and so becomes NULL.
            stmt.bindLong(5, pageNumber);
        }
        Long documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindLong(6, documentId);
        }
        // Flags bind as 1 or 0 at indices 7 to 9, matching ordinals 6 to 8 of Uploaded, Deleted
        // and Finalized.
        stmt.bindLong(7, entity.getUploaded() ? 1L : 0L);
        stmt.bindLong(8, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(9, entity.getFinalized() ? 1L : 0L);
        Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            stmt.bindLong(10, lastUpdated.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DocumentPage readEntity(Cursor cursor, int offset) {
        DocumentPage entity = new DocumentPage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DocumentPage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Column 4 after offset is PAGE_NUMBER; a NULL there yields a null pageNumber rather than
        // 0.
        entity.setPageNumber(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDocumentId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        // Any nonzero value reads as true.
        entity.setUploaded(cursor.getShort(offset + 6) != 0);
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setFinalized(cursor.getShort(offset + 8) != 0);
        entity.setLastUpdated(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected Long updateKeyAfterInsert(DocumentPage entity, long rowId) {
        // Copies the new SQLite row id into the page, so later updates target the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DocumentPage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "pages" to-many relationship of Document. */
    public List<DocumentPage> _queryDocument_Pages(Long documentId) {
        // Locking on the DAO makes sure that two threads resolving pages at the same time build
        // the shared query only once.
        synchronized (this) {
            if (document_PagesQuery == null) {
                QueryBuilder<DocumentPage> queryBuilder = queryBuilder();
                // The null is a placeholder for the single parameter. Each call fills it with
                // setParameter(0, ...) below, so one cached query serves every document id.
                queryBuilder.where(Properties.DocumentId.eq(null));
                // Pages come back in ascending page order, so page 1 comes before page 2 whatever
                // order they were inserted in.
                queryBuilder.orderRaw("PAGE_NUMBER ASC");
                document_PagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // cannot race with another thread using the same cached query.
        Query<DocumentPage> query = document_PagesQuery.forCurrentThread();
        // A null documentId makes the condition DOCUMENT_ID = NULL, which matches no row and
        // yields an empty list.
        query.setParameter(0, documentId);
        return query.list();
    }
}
