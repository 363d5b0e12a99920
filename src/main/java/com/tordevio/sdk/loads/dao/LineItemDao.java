/*
 * Maps LineItem entities to the LINE_ITEM table for greenDAO. Properties fixes the column order
 * from 0 to 9, which createTable, bindValues and readEntity all follow, so a column can only be
 * added or moved by changing all of them together. bindValues writes an entity into an insert or
 * update statement. readEntity fills one from a cursor row starting at a given offset.
 * updateKeyAfterInsert copies the new row id back into the entity.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table LINE_ITEM. */
public class LineItemDao extends AbstractDao<LineItem, Long> {

    public static final String TABLENAME = "LINE_ITEM";

    /**
     * Properties of entity LineItem. The first Property argument is the column index, matching
     * createTable, bindValues (index + 1) and readEntity.
     */
    public static class Properties {
        /**
         * _id is the primary key; Android's cursor adapters look for a column with this name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property LabelType = new Property(2, String.class, "labelType", false, "LABEL_TYPE");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property LabelStyle = new Property(4, String.class, "labelStyle", false, "LABEL_STYLE");
        public final static Property ValueType = new Property(5, String.class, "valueType", false, "VALUE_TYPE");
        public final static Property DetailsTitle = new Property(6, String.class, "detailsTitle", false, "DETAILS_TITLE");
        public final static Property StringDetails = new Property(7, String.class, "stringDetails", false, "STRING_DETAILS");
        public final static Property SortOrder = new Property(8, Integer.class, "sortOrder", false, "SORT_ORDER");
        /**
         * Stored as an INTEGER column, since SQLite has no boolean type.
         */
        public final static Property Important = new Property(9, Boolean.class, "important", false, "IMPORTANT");
    };

    public LineItemDao(DaoConfig config) {
        super(config);
    }

    public LineItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes the plain CREATE TABLE fail if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LINE_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LABEL' TEXT," + // 1: label
                "'LABEL_TYPE' TEXT," + // 2: labelType
                "'VALUE' TEXT," + // 3: value
                "'LABEL_STYLE' TEXT," + // 4: labelStyle
                "'VALUE_TYPE' TEXT," + // 5: valueType
                "'DETAILS_TITLE' TEXT," + // 6: detailsTitle
                "'STRING_DETAILS' TEXT," + // 7: stringDetails
                "'SORT_ORDER' INTEGER," + // 8: sortOrder
                "'IMPORTANT' INTEGER);"); // 9: important
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS the drop fails when the table is missing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINE_ITEM'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LineItem entity) {
        // Null values are left unbound, so the cleared statement stores NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert SQLite picks the row id for the INTEGER
            // PRIMARY KEY column.
            stmt.bindLong(1, id);
        }
        // The seven text columns come in Properties order, indexes 1 to 7.
        String[] texts = { entity.getLabel(), entity.getLabelType(), entity.getValue(),
                entity.getLabelStyle(), entity.getValueType(), entity.getDetailsTitle(),
                entity.getStringDetails() };
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                // Statement positions start at 1, so column index i+1 gets position i+2: label
                // (i=0) binds at 2, stringDetails (i=6) binds at 8.
                stmt.bindString(i + 2, texts[i]);
            }
        }
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // sortOrder is column 8 and binds at position 9.
            stmt.bindLong(9, sortOrder);
        }
        Boolean important = entity.getImportant();
        if (important != null) {
            // important is column 9 and binds at position 10 as 1 or 0, so true is stored as 1.
            stmt.bindLong(10, important ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key as null; getLong would read it as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LineItem readEntity(Cursor cursor, int offset) {
        LineItem entity = new LineItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LineItem entity, int offset) {
        // offset is where this entity's columns start in the cursor, so column k is read at offset
        // + k.
        entity.setId(readKey(cursor, offset));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabelType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabelStyle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValueType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDetailsTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStringDetails(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Each nullable column is checked first, since getInt or getString would otherwise turn
        // NULL into 0 or null without saying which.
        entity.setSortOrder(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // Any nonzero stored value reads as true, and NULL stays null, not false.
        entity.setImportant(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(LineItem entity, long rowId) {
        // rowId is the id SQLite assigned, so an entity inserted with a null id leaves holding its
        // new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LineItem entity) {
        // Returns null for a null entity or for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao write the new key back through updateKeyAfterInsert after an
        // insert.
        return true;
    }
}
