/*
 * Stores VideoEvent entities in the VIDEO_EVENT SQLite table through greenDAO's AbstractDao, keyed
 * by the nullable Long row id. The column order declared in createTable is repeated by the
 * Properties indexes, the 1-based bind slots in bindValues, and the 0-based cursor offsets in both
 * readEntity methods, so these four must change together. Inserted rows write their SQLite rowid
 * back into the entity. Attached entities receive the session that getVideo needs to load the
 * linked Video.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** DAO for table VIDEO_EVENT. */
public class VideoEventDao extends AbstractDao<VideoEvent, Long>
{

  /**
   * Must match the table name quoted in createTable and dropTable.
   */
  public static final String TABLENAME = "VIDEO_EVENT";

  /** Properties of entity VideoEvent; indexes follow the column order of createTable. */
  public static class Properties
  {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    public final static Property VideoEventType = new Property(4, String.class, "videoEventType", false, "VIDEO_EVENT_TYPE");
    /**
     * Local row id of the linked Video, the key getVideo loads by.
     */
    public final static Property VideoId = new Property(5, Long.class, "videoId", false, "VIDEO_ID");
    public final static Property VideoUuid = new Property(6, String.class, "videoUuid", false, "VIDEO_UUID");
    public final static Property Active = new Property(7, Boolean.class, "active", false, "ACTIVE");
  };

  /**
   * Null when the one-argument constructor was used; attachEntity then passes null to each event,
   * and getVideo on such an event throws DaoException once it has to load.
   */
  private DaoSession daoSession;

  public VideoEventDao(DaoConfig config)
  {
    super(config);
  }

  public VideoEventDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // true yields CREATE TABLE IF NOT EXISTS, so repeat calls on an existing table do not fail.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Only UUID is declared NOT NULL. VIDEO_ID is a plain INTEGER with no foreign-key constraint,
    // so nothing here stops it from pointing at a missing Video row.
    db.execSQL("CREATE TABLE " + constraint + "'VIDEO_EVENT' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'VIDEO_EVENT_TYPE' TEXT," + // 4: videoEventType
        "'VIDEO_ID' INTEGER," + // 5: videoId
        "'VIDEO_UUID' TEXT," + // 6: videoUuid
        "'ACTIVE' INTEGER);"); // 7: active
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    // With ifExists false, a missing table makes execSQL throw.
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_EVENT'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, VideoEvent entity)
  {
    // Clears the previous entity's values from the reused statement so each null field skipped
    // below binds as SQL NULL.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // uuid must be non-null here: bindString throws IllegalArgumentException for null, matching
    // the NOT NULL column.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      // Stored as epoch milliseconds; readEntity rebuilds the Date from the same number.
      stmt.bindLong(4, createdAt.getTime());
    }

    String videoEventType = entity.getVideoEventType();
    if (videoEventType != null) {
      stmt.bindString(5, videoEventType);
    }

    Long videoId = entity.getVideoId();
    if (videoId != null) {
      stmt.bindLong(6, videoId);
    }

    String videoUuid = entity.getVideoUuid();
    if (videoUuid != null) {
      stmt.bindString(7, videoUuid);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // true and false are stored as 1 and 0, and read back as true for any non-zero value.
      stmt.bindLong(8, active ? 1L : 0L);
    }
  }

  @Override
  protected void attachEntity(VideoEvent entity)
  {
    super.attachEntity(entity);
    // Gives the event its session after the superclass registers it, so getVideo can resolve the
    // linked Video.
    entity.__setDaoSession(daoSession);
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Reads _id at offset+0, returning null for NULL rather than getLong's 0.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public VideoEvent readEntity(Cursor cursor, int offset)
  {
    // Offsets are relative to offset, so these columns can be read from inside a wider cursor;
    // uuid skips the isNull check because its column is NOT NULL.
    VideoEvent entity = new VideoEvent( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoEventType
        cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // videoId
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // videoUuid
        cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // active
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, VideoEvent entity, int offset)
  {
    // Refreshes an existing event in place and replaces every field, including fields whose column
    // is NULL in the row.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setVideoEventType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setVideoId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    entity.setVideoUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(VideoEvent entity, long rowId)
  {
    // Copies the new rowid into the entity so later updates and deletes address the same row.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(VideoEvent entity)
  {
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
    // Allows update calls on VIDEO_EVENT rows.
    return true;
  }
}
