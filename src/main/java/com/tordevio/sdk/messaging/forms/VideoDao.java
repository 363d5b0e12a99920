/*
 * Maps Video entities to and from the VIDEO SQLite table through greenDAO's AbstractDao, keyed by
 * the nullable Long row id. The column order fixed in createTable is repeated in four places: the
 * Properties indexes, the 1-based bind slots in bindValues, and the 0-based cursor offsets in both
 * readEntity methods. A column that is added or moved must therefore change in all four. On insert
 * the SQLite rowid is written back into the entity, and each attached entity receives the session
 * for resolving its relations. _queryVideoLibrary_Videos fills a library's video list from one
 * cached query.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** DAO for table VIDEO. */
public class VideoDao extends AbstractDao<Video, Long>
{

  /**
   * Must match the quoted table name used in createTable and dropTable.
   */
  public static final String TABLENAME = "VIDEO";

  /** Properties of entity Video; indexes follow the column order of createTable. */
  public static class Properties
  {
    /**
     * Primary-key property mapped to SQLite's _id column; its ordinal 0 is the cursor offset
     * readKey reads.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
    public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
    /**
     * Foreign key to a library row; _queryVideoLibrary_Videos filters on this column.
     */
    public final static Property VideoLibraryId = new Property(4, Long.class, "videoLibraryId", false, "VIDEO_LIBRARY_ID");
    public final static Property VideoLibraryUuid = new Property(5, String.class, "videoLibraryUuid", false, "VIDEO_LIBRARY_UUID");
    public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
    public final static Property ThumbnailUrl = new Property(7, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
    public final static Property VideoUrl = new Property(8, String.class, "videoUrl", false, "VIDEO_URL");
    public final static Property Active = new Property(9, Boolean.class, "active", false, "ACTIVE");
    public final static Property Progress = new Property(10, Float.class, "progress", false, "PROGRESS");
    public final static Property Sort = new Property(11, Integer.class, "sort", false, "SORT");
    public final static Property MediaType = new Property(12, String.class, "mediaType", false, "MEDIA_TYPE");
  };

  /**
   * Stays null when the one-argument constructor is used, and attachEntity then passes null on to
   * each entity.
   */
  private DaoSession daoSession;

  /**
   * Built once on first use under the DAO's lock and then shared; each caller runs its own
   * per-thread copy of it.
   */
  private Query<Video> videoLibrary_VideosQuery;

  public VideoDao(DaoConfig config)
  {
    super(config);
  }

  public VideoDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'VIDEO' (...), so
    // calling it on an existing table does nothing instead of failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // UUID is the only column declared NOT NULL; _id as INTEGER PRIMARY KEY takes a fresh rowid
    // when it is bound as NULL.
    db.execSQL("CREATE TABLE " + constraint + "'VIDEO' (" + //
        "'_id' INTEGER PRIMARY KEY ," + // 0: id
        "'UUID' TEXT NOT NULL ," + // 1: uuid
        "'HASH' TEXT," + // 2: hash
        "'CREATED_AT' INTEGER," + // 3: createdAt
        "'VIDEO_LIBRARY_ID' INTEGER," + // 4: videoLibraryId
        "'VIDEO_LIBRARY_UUID' TEXT," + // 5: videoLibraryUuid
        "'TITLE' TEXT," + // 6: title
        "'THUMBNAIL_URL' TEXT," + // 7: thumbnailUrl
        "'VIDEO_URL' TEXT," + // 8: videoUrl
        "'ACTIVE' INTEGER," + // 9: active
        "'PROGRESS' REAL," + // 10: progress
        "'SORT' INTEGER," + // 11: sort
        "'MEDIA_TYPE' TEXT);"); // 12: mediaType
  }

  /** Drops the underlying database table. */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    // With ifExists false, dropping a table that does not exist makes execSQL throw an
    // SQLException.
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO'";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, Video entity)
  {
    // The statement is reused across entities, so old bindings are cleared first; otherwise a null
    // field would keep the previous entity's value instead of binding NULL.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      // A null id leaves slot 1 unbound, that is NULL, which lets SQLite assign the rowid.
      stmt.bindLong(1, id);
    }
    // Bound without a null check: uuid must be set, because SQLiteStatement.bindString throws
    // IllegalArgumentException for null, in line with the NOT NULL column.
    stmt.bindString(2, entity.getUuid());

    String hash = entity.getHash();
    if (hash != null) {
      stmt.bindString(3, hash);
    }

    Date createdAt = entity.getCreatedAt();
    if (createdAt != null) {
      // Dates are stored as epoch milliseconds from getTime; for example, 1.5 seconds after the
      // epoch is stored as 1500.
      stmt.bindLong(4, createdAt.getTime());
    }

    Long videoLibraryId = entity.getVideoLibraryId();
    if (videoLibraryId != null) {
      stmt.bindLong(5, videoLibraryId);
    }

    String videoLibraryUuid = entity.getVideoLibraryUuid();
    if (videoLibraryUuid != null) {
      stmt.bindString(6, videoLibraryUuid);
    }

    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(7, title);
    }

    String thumbnailUrl = entity.getThumbnailUrl();
    if (thumbnailUrl != null) {
      stmt.bindString(8, thumbnailUrl);
    }

    String videoUrl = entity.getVideoUrl();
    if (videoUrl != null) {
      stmt.bindString(9, videoUrl);
    }

    Boolean active = entity.getActive();
    if (active != null) {
      // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity maps any
      // non-zero value back to true.
      stmt.bindLong(10, active ? 1L : 0L);
    }

    Float progress = entity.getProgress();
    if (progress != null) {
      // The Float widens to double for the REAL column, and reading back with getFloat narrows it
      // again.
      stmt.bindDouble(11, progress);
    }

    Integer sort = entity.getSort();
    if (sort != null) {
      stmt.bindLong(12, sort);
    }

    String mediaType = entity.getMediaType();
    if (mediaType != null) {
      stmt.bindString(13, mediaType);
    }
  }

  @Override
  protected void attachEntity(Video entity)
  {
    // The superclass registers the entity with the DAO first; after that the entity gets the
    // session for resolving its relations.
    super.attachEntity(entity);
    entity.__setDaoSession(daoSession);
  }

  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Column offset+0 is _id; a NULL key comes back as null rather than getLong's 0.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public Video readEntity(Cursor cursor, int offset)
  {
    // Builds a fresh entity from the row starting at offset, so these columns can also be read out
    // of a wider joined cursor. uuid is read without an isNull check because its column is NOT
    // NULL.
    Video entity = new Video( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
        cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
        cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // videoLibraryId
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoLibraryUuid
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnailUrl
        cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // videoUrl
        cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // active
        cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // progress
        cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // sort
        cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // mediaType
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Video entity, int offset)
  {
    // Overwrites every field of an existing entity from the row, so no earlier value survives; the
    // offsets match the constructor-based readEntity above.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.getString(offset + 1));
    entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    entity.setVideoLibraryId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    entity.setVideoLibraryUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setThumbnailUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setVideoUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setActive(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    entity.setProgress(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
    entity.setSort(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
    entity.setMediaType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
  }

  /** @inheritdoc */
  @Override
  protected Long updateKeyAfterInsert(Video entity, long rowId)
  {
    // After the INSERT, the new rowid becomes the entity's id, so a later update or delete of the
    // same object finds its row.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Video entity)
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
    // true lets the DAO issue UPDATE statements for Video rows.
    return true;
  }

  /** Internal query to resolve the "videos" to-many relationship of VideoLibrary. */
  public List<Video> _queryVideoLibrary_Videos(Long videoLibraryId)
  {
    // Only the lazy build of the shared query is locked; running it below is not, since each
    // thread gets its own copy.
    synchronized (this) {
      if (videoLibrary_VideosQuery == null) {
        QueryBuilder<Video> queryBuilder = queryBuilder();
        // eq(null) only creates a placeholder parameter at index 0; the real library id is set on
        // each call below.
        queryBuilder.where(Properties.VideoLibraryId.eq(null));
        videoLibrary_VideosQuery = queryBuilder.build();
      }
    }
    // forCurrentThread returns a copy tied to this thread, so setting its parameter does not
    // disturb other threads using the same query.
    Query<Video> query = videoLibrary_VideosQuery.forCurrentThread();
    query.setParameter(0, videoLibraryId);
    // Copied because greenDAO answers no rows with an immutable empty list, and the entities add
    // to the lists these queries fill (e.g. Tx.completeInactive).
    return new ArrayList<Video>(query.list());
  }
}
