/*
 * Maps RescanRequest entities to the RESCAN_REQUEST table. The static methods manage the schema,
 * bindValues writes an entity into a prepared statement, and the readEntity pair reads one back
 * from a cursor. Small static helpers bind or read nullable strings and dates so that each column
 * takes one line, and each of them maps null to SQL NULL and back. Unlike the other two DAOs,
 * every non-key column here is nullable, including the Boolean deleted flag.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table RESCAN_REQUEST. */
public class RescanRequestDao extends AbstractDao<RescanRequest, Long> {

    public static final String TABLENAME = "RESCAN_REQUEST";

    /**
     * Properties of entity RescanRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 14 and must match both the CREATE TABLE column order and the
         * cursor offsets in readEntity; the bind index for a property is its ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property CustomMetadata = new Property(2, String.class, "customMetadata", false, "CUSTOM_METADATA");
        public final static Property BillOfLadingNumber = new Property(3, String.class, "billOfLadingNumber", false, "BILL_OF_LADING_NUMBER");
        public final static Property ClientLoadID = new Property(4, String.class, "clientLoadID", false, "CLIENT_LOAD_ID");
        public final static Property AvailableDeclineReasonsJSON = new Property(5, String.class, "availableDeclineReasonsJSON", false, "AVAILABLE_DECLINE_REASONS_JSON");
        public final static Property DocumentTypesJSON = new Property(6, String.class, "documentTypesJSON", false, "DOCUMENT_TYPES_JSON");
        public final static Property CreatedAt = new Property(7, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property DocumentCreatedAt = new Property(8, Date.class, "documentCreatedAt", false, "DOCUMENT_CREATED_AT");
        public final static Property CustomerName = new Property(9, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property LoadNumber = new Property(10, String.class, "loadNumber", false, "LOAD_NUMBER");
        public final static Property Notes = new Property(11, String.class, "notes", false, "NOTES");
        public final static Property ThumbnailUrl = new Property(12, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property DocumentPagesJSON = new Property(13, String.class, "documentPagesJSON", false, "DOCUMENT_PAGES_JSON");
        /**
         * Boolean.class rather than boolean.class, because the column may be NULL.
         */
        public final static Property Deleted = new Property(14, Boolean.class, "deleted", false, "DELETED");
    };

    /**
     * Without a session the DAO still works, since RescanRequest holds no session reference.
     */
    public RescanRequestDao(DaoConfig config) {
        super(config);
    }

    public RescanRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DELETED has no NOT NULL constraint, so the column can hold the null state that the
        // Boolean field allows.
        db.execSQL("CREATE TABLE " + constraint + "'RESCAN_REQUEST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'CUSTOM_METADATA' TEXT," + // 2: customMetadata
                "'BILL_OF_LADING_NUMBER' TEXT," + // 3: billOfLadingNumber
                "'CLIENT_LOAD_ID' TEXT," + // 4: clientLoadID
                "'AVAILABLE_DECLINE_REASONS_JSON' TEXT," + // 5: availableDeclineReasonsJSON
                "'DOCUMENT_TYPES_JSON' TEXT," + // 6: documentTypesJSON
                "'CREATED_AT' INTEGER," + // 7: createdAt
                "'DOCUMENT_CREATED_AT' INTEGER," + // 8: documentCreatedAt
                "'CUSTOMER_NAME' TEXT," + // 9: customerName
                "'LOAD_NUMBER' TEXT," + // 10: loadNumber
                "'NOTES' TEXT," + // 11: notes
                "'THUMBNAIL_URL' TEXT," + // 12: thumbnailUrl
                "'DOCUMENT_PAGES_JSON' TEXT," + // 13: documentPagesJSON
                "'DELETED' INTEGER);"); // 14: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESCAN_REQUEST'");
    }

    /**
     * Skipping the bind for null relies on clearBindings in bindValues having already set every
     * index to NULL.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Writes the date as epoch milliseconds; for example, a Date of 1500 ms binds the integer
     * 1500.
     */
    private static void bindDate(SQLiteStatement stmt, int index, Date value) {
        if (value != null) {
            stmt.bindLong(index, value.getTime());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RescanRequest entity) {
        // Clearing first resets all fifteen parameters to NULL, because the statement is reused
        // and the helpers bind nothing for null values.
        stmt.clearBindings();
        Long id = entity.getId();
        // With a null id the row gets its _id from SQLite, and updateKeyAfterInsert writes it back
        // to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each bind index is the property ordinal plus one: RemoteId has ordinal 1 and binds at 2,
        // and DocumentPagesJSON has ordinal 13 and binds at 14.
        bindString(stmt, 2, entity.getRemoteId());
        bindString(stmt, 3, entity.getCustomMetadata());
        bindString(stmt, 4, entity.getBillOfLadingNumber());
        bindString(stmt, 5, entity.getClientLoadID());
        bindString(stmt, 6, entity.getAvailableDeclineReasonsJSON());
        bindString(stmt, 7, entity.getDocumentTypesJSON());
        bindDate(stmt, 8, entity.getCreatedAt());
        bindDate(stmt, 9, entity.getDocumentCreatedAt());
        bindString(stmt, 10, entity.getCustomerName());
        bindString(stmt, 11, entity.getLoadNumber());
        bindString(stmt, 12, entity.getNotes());
        bindString(stmt, 13, entity.getThumbnailUrl());
        bindString(stmt, 14, entity.getDocumentPagesJSON());
        Boolean deleted = entity.getDeleted();
        // true binds 1, false binds 0, and null binds nothing, which leaves NULL.
        if (deleted != null) {
            stmt.bindLong(15, deleted ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RescanRequest readEntity(Cursor cursor, int offset) {
        // Allocates an empty entity and delegates to the filling overload, so there is a single
        // column mapping.
        RescanRequest entity = new RescanRequest();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Mirrors bindString: a NULL column reads back as null.
     */
    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Reverses bindDate: a stored 1500 becomes a Date of 1500 ms, and NULL becomes null.
     */
    private static Date date(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    @Override
    public void readEntity(Cursor cursor, RescanRequest entity, int offset) {
        // offset is the cursor index of _id; each following column is read at offset plus its
        // ordinal.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(string(cursor, offset + 1));
        entity.setCustomMetadata(string(cursor, offset + 2));
        entity.setBillOfLadingNumber(string(cursor, offset + 3));
        entity.setClientLoadID(string(cursor, offset + 4));
        entity.setAvailableDeclineReasonsJSON(string(cursor, offset + 5));
        entity.setDocumentTypesJSON(string(cursor, offset + 6));
        entity.setCreatedAt(date(cursor, offset + 7));
        entity.setDocumentCreatedAt(date(cursor, offset + 8));
        entity.setCustomerName(string(cursor, offset + 9));
        entity.setLoadNumber(string(cursor, offset + 10));
        entity.setNotes(string(cursor, offset + 11));
        entity.setThumbnailUrl(string(cursor, offset + 12));
        entity.setDocumentPagesJSON(string(cursor, offset + 13));
        // The isNull check keeps the third state: NULL reads as null, 0 as false and any other
        // value as true.
        entity.setDeleted(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(RescanRequest entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RescanRequest entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
