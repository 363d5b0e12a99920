package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table TODO. */
public class TodoDao extends AbstractDao<Todo, Long> {

    /**
     * Matches the quoted name in createTable and dropTable; all three must change together.
     */
    public static final String TABLENAME = "TODO";

    /**
     * Properties of entity Todo. The first Property argument is the column index, matching
     * createTable, bindValues (index + 1) and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Handle = new Property(1, String.class, "handle", false, "HANDLE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property DueDate = new Property(5, Date.class, "dueDate", false, "DUE_DATE");
        public final static Property WarnAt = new Property(6, Date.class, "warnAt", false, "WARN_AT");
        public final static Property UrgentAt = new Property(7, Date.class, "urgentAt", false, "URGENT_AT");
        public final static Property IconRef = new Property(8, String.class, "iconRef", false, "ICON_REF");
        public final static Property StringProperties = new Property(9, String.class, "stringProperties", false, "STRING_PROPERTIES");
        public final static Property CompletedAt = new Property(10, Date.class, "completedAt", false, "COMPLETED_AT");
    };

    public TodoDao(DaoConfig config) {
        super(config);
    }

    public TodoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Eleven columns in Properties order. Adding one needs a new Property index, a bind
        // position one higher and a new readEntity column. With ifNotExists true, an existing
        // table is left untouched even if its columns differ.
        db.execSQL("CREATE TABLE " + constraint + "'TODO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HANDLE' TEXT," + // 1: handle
                "'TYPE' TEXT," + // 2: type
                "'NAME' TEXT," + // 3: name
                "'DESCRIPTION' TEXT," + // 4: description
                "'DUE_DATE' INTEGER," + // 5: dueDate
                "'WARN_AT' INTEGER," + // 6: warnAt
                "'URGENT_AT' INTEGER," + // 7: urgentAt
                "'ICON_REF' TEXT," + // 8: iconRef
                "'STRING_PROPERTIES' TEXT," + // 9: stringProperties
                "'COMPLETED_AT' INTEGER);"); // 10: completedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Todo entity) {
        // Clearing first matters because the helpers skip nulls: a parameter left over from the
        // previous entity would otherwise be stored in place of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement positions are 1-based, so handle, which is Property 1, is parameter 2.
        bindString(stmt, 2, entity.getHandle());
        bindString(stmt, 3, entity.getType());
        bindString(stmt, 4, entity.getName());
        bindString(stmt, 5, entity.getDescription());
        bindDate(stmt, 6, entity.getDueDate());
        bindDate(stmt, 7, entity.getWarnAt());
        bindDate(stmt, 8, entity.getUrgentAt());
        bindString(stmt, 9, entity.getIconRef());
        bindString(stmt, 10, entity.getStringProperties());
        bindDate(stmt, 11, entity.getCompletedAt());
    }

    /** A null value is left unbound, so the cleared statement stores NULL. */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Stores the date as milliseconds since the epoch; a null date stays unbound and so is stored
     * as NULL.
     */
    private static void bindDate(SQLiteStatement stmt, int index, Date value) {
        if (value != null) {
            stmt.bindLong(index, value.getTime());
        }
    }

    /**
     * Takes an absolute cursor column, not a Property index, so callers pass offset plus the
     * index.
     */
    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static Date readDate(Cursor cursor, int index) {
        // Reverses bindDate. A stored long such as 0 becomes new Date(0), the epoch itself, not
        // null; only a NULL column gives null.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Todo readEntity(Cursor cursor, int offset) {
        // readKey reads column offset + 0, so id gets the same null check as the other columns.
        return new Todo( //
                readKey(cursor, offset), // id
                readString(cursor, offset + 1), // handle
                readString(cursor, offset + 2), // type
                readString(cursor, offset + 3), // name
                readString(cursor, offset + 4), // description
                readDate(cursor, offset + 5), // dueDate
                readDate(cursor, offset + 6), // warnAt
                readDate(cursor, offset + 7), // urgentAt
                readString(cursor, offset + 8), // iconRef
                readString(cursor, offset + 9), // stringProperties
                readDate(cursor, offset + 10) // completedAt
        );
    }

    @Override
    public void readEntity(Cursor cursor, Todo entity, int offset) {
        // Writes every field, nulls included, so the existing object matches the row exactly.
        entity.setId(readKey(cursor, offset));
        entity.setHandle(readString(cursor, offset + 1));
        entity.setType(readString(cursor, offset + 2));
        entity.setName(readString(cursor, offset + 3));
        entity.setDescription(readString(cursor, offset + 4));
        entity.setDueDate(readDate(cursor, offset + 5));
        entity.setWarnAt(readDate(cursor, offset + 6));
        entity.setUrgentAt(readDate(cursor, offset + 7));
        entity.setIconRef(readString(cursor, offset + 8));
        entity.setStringProperties(readString(cursor, offset + 9));
        entity.setCompletedAt(readDate(cursor, offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(Todo entity, long rowId) {
        // Copies SQLite's rowid into the entity; because _id is INTEGER PRIMARY KEY, the two are
        // the same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Todo entity) {
        // Null for a null entity or for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
