/*
 * Maps VideoLibrary entities to rows of the VIDEO_LIBRARY table for greenDAO's AbstractDao, keyed
 * by the Long _id column. createTable and dropTable manage the schema. bindValues writes an
 * entity's fields into a prepared statement, and the two readEntity methods read them back from a
 * cursor; both follow the column order set in createTable and Properties. Nullable columns are
 * bound only when set, dates are stored as epoch milliseconds and the active flag as 0 or 1.
 * Entities the DAO attaches receive the DaoSession given to the two-argument constructor.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table VIDEO_LIBRARY. */
public class VideoLibraryDao extends AbstractDao<VideoLibrary, Long>
{

  public static final String TABLENAME = "VIDEO_LIBRARY";

  /** Properties of entity VideoLibrary; indexes follow the column order of createTable. */
  public static class Properties
  {
    /**
     * Ordinal 0 is the _id column, and the true flag marks it as the key property; each ordinal
     * must match the column's position in createTable.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    /**
     * Stored as an INTEGER of epoch milliseconds; see bindValues and readEntity.
     */
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property Name = new Property(4, String.class, "name", false, "NAME");
    public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
    public final static Property Slug = new Property(6, String.class, "slug", false, "SLUG");
    /**
     * Stored as INTEGER 1 or 0, and a null value stays SQL NULL.
     */
    public final static Property Active = new Property(7, Boolean.class, "active", false, "ACTIVE");
  };

  /**
   * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
   * null session.
   */
  private DaoSession daoSession;

  public VideoLibraryDao(DaoConfig config)
  {
    super(config);
  }

  public VideoLibraryDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // With ifNotExists true, calling this on an existing table does nothing instead of failing
    // with an SQL error.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // UUID is the only NOT NULL column. In SQLite, _id declared as INTEGER PRIMARY KEY is the
    // rowid, so leaving it unbound on insert lets SQLite assign the next id.
    db.execSQL("CREATE TABLE " + constraint + "'VIDEO_LIBRARY' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'NAME' TEXT," + // 4: name
        "'DESCRIPTION' TEXT," + // 5: description
        "'SLUG' TEXT," + // 6: slug
        "'ACTIVE' INTEGER);"); // 7: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    // With ifExists true, dropping a table that is not there does nothing instead of failing.
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_LIBRARY'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, VideoLibrary entity)
  {
    // The statement is reused across entities, and a null field skips its bind. Without this
    // clear, such a parameter would keep the previous entity's value instead of becoming NULL.
    stmt.clearBindings();

    // An unset id leaves parameter 1 NULL, which lets SQLite choose the rowid.
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // Bound without a null check, to match the NOT NULL column; Android's bindString throws
    // IllegalArgumentException for a null value.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      // Stored as epoch milliseconds; for example, new Date(1000) binds 1000.
      stmt.bindLong(4, createdAt.getTime());
    }

    String name = entity.getName();
    if (name != null) {
      stmt.bindString(5, name);
    }

    String description = entity.getDescription();
    if (description != null) {
      stmt.bindString(6, description);
    }

    String slug = entity.getSlug();
    if (slug != null) {
      stmt.bindString(7, slug);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // true binds 1 and false binds 0.
      stmt.bindLong(8, active ? 1L : 0L);
    }
  }

  @Override
  protected void attachEntity(VideoLibrary entity)
  {
    super.attachEntity(entity);
    // Hands the entity the session this DAO was built with, which is null after the one-argument
    // constructor.
    entity.__setDaoSession(daoSession);
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // The key is at column offset+0. The offset lets this entity's columns start later in a wider
    // cursor row.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public VideoLibrary readEntity(Cursor cursor, int offset)
  {
    // Cursor columns are read by the Properties ordinals. uuid at offset+1 has no null check
    // because its column is NOT NULL. For active, any nonzero value reads as true; for example, 2
    // gives true.
    VideoLibrary entity = new VideoLibrary( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // slug
        cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, VideoLibrary entity, int offset)
  {
    // Fills an existing entity in place with the same column mapping as the other readEntity;
    // every field is overwritten, with null where the column is NULL.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setSlug(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(VideoLibrary entity, long rowId)
  {
    // The rowid SQLite assigned becomes the entity's id, so an entity inserted with a null id has
    // its key set here.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(VideoLibrary entity)
  {
    // A null entity gives a null key instead of throwing.
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  /** @inheritdoc */
  @Override
  protected boolean isEntityUpdateable()
  {
    // Returning true allows entities of this type to be updated through this DAO.
    return true;
  }
}
