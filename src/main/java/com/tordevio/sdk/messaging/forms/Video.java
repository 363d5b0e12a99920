/*
 * Persisted media item, either a video or a PDF, that belongs to a video library and takes part in
 * sync. A DAO session set through __setDaoSession is needed before getVideoLibrary, delete, update
 * or refresh, which otherwise throw DaoException. Incoming data goes through Serializer.create: an
 * item that names a library uuid is stored inactive until completeInactive finds that library,
 * links it by id, clears the uuid and activates the item. getType, getProperties and
 * getRelationships expose the item for outbound serialization.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Video implements SyncableEntity {

    public static final String MEDIA_TYPE_VIDEO = "video";
    /**
     * Type tag returned by getType for serialization.
     */
    public static final String SERIALIZATION_TYPE = "video_library_media";
    public static final String MEDIA_TYPE_PDF = "pdf";

    private Long id;
    private String uuid;
    private String hash;
    private java.util.Date createdAt;
    private Long videoLibraryId;
    /**
     * Library uuid still waiting to be linked; completeInactive sets it back to null once the
     * library is found and linked by id.
     */
    private String videoLibraryUuid;
    private String title;
    private String thumbnailUrl;
    private String videoUrl;
    /**
     * False marks an item whose library uuid has not been linked yet; Serializer.create sets it
     * and completeInactive clears it.
     */
    private Boolean active;
    private Float progress;
    private Integer sort;
    private String mediaType;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoDao myDao;

    private VideoLibrary videoLibrary;
    /**
     * The videoLibraryId that the cached videoLibrary was loaded for; null means nothing has been
     * loaded yet.
     */
    private Long videoLibrary__resolvedKey;

    public Video() {
    }

    public Video(Long id) {
        this.id = id;
    }

    public Video(Long id, String uuid, String hash, java.util.Date createdAt, Long videoLibraryId, String videoLibraryUuid, String title, String thumbnailUrl, String videoUrl, Boolean active, Float progress, Integer sort, String mediaType) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.videoLibraryId = videoLibraryId;
        this.videoLibraryUuid = videoLibraryUuid;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
        this.active = active;
        this.progress = progress;
        this.sort = sort;
        this.mediaType = mediaType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session myDao is also null, so the active-entity methods below throw instead
        // of touching a DAO.
        myDao = daoSession != null ? daoSession.getVideoDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public Long getVideoLibraryId() {
        return videoLibraryId;
    }

    public void setVideoLibraryId(Long videoLibraryId) {
        this.videoLibraryId = videoLibraryId;
    }

    public String getVideoLibraryUuid() {
        return videoLibraryUuid;
    }

    public void setVideoLibraryUuid(String videoLibraryUuid) {
        this.videoLibraryUuid = videoLibraryUuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /** To-one relationship, resolved on first access. */
    public VideoLibrary getVideoLibrary() {
        Long __key = this.videoLibraryId;
        // Reloads when nothing is cached or the id changed since the last load, e.g. cached for id
        // 5 and the id then set to 7. While videoLibraryId is null this check passes on every
        // call, so each call goes back to the DAO.
        if (videoLibrary__resolvedKey == null || !videoLibrary__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoLibraryDao targetDao = daoSession.getVideoLibraryDao();
            VideoLibrary videoLibraryNew = targetDao.load(__key);
            // Only the assignment is locked, not the load, so the cached object and its key always
            // change together.
            synchronized (this) {
                videoLibrary = videoLibraryNew;
            	videoLibrary__resolvedKey = __key;
            }
        }
        return videoLibrary;
    }

    public void setVideoLibrary(VideoLibrary videoLibrary) {
        synchronized (this) {
            this.videoLibrary = videoLibrary;
            // Keeping the id and the resolved key in step means the next getVideoLibrary uses this
            // object without a reload; passing null clears the foreign key as well.
            videoLibraryId = videoLibrary == null ? null : videoLibrary.getId();
            videoLibrary__resolvedKey = videoLibraryId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Keys use the snake_case wire names and values may be null. The numeric ids are left out,
        // so the library is referenced here only by its pending uuid.
        Map<String, Object> props = new HashMap<>();
        props.put("uuid", uuid);
        props.put("created_at", createdAt);
        props.put("video_library_uuid", videoLibraryUuid);
        props.put("title", title);
        props.put("thumbnail_url", thumbnailUrl);
        props.put("video_url", videoUrl);
        props.put("active", active);
        props.put("hash", hash);
        props.put("progress", progress);
        props.put("sort", sort);
        props.put("media_type", mediaType);
        return props;
    }


    @Override
    public List<? extends SyncableEntity> getRelationships() {
        List<SyncableEntity> rel = Lists.newArrayList();
        // Goes through getVideoLibrary, so this throws DaoException when the entity has no
        // session.
        rel.add(getVideoLibrary());
        return rel;
    }


    public static void completeInactive(final DaoSession session) {
        // Only items that Serializer.create left inactive are processed.
        final List<Video> inactive = session.getVideoDao().queryBuilder().where(VideoDao.Properties.Active.eq(false)).list();
        for (final Video v : inactive) {
            // Inactive items with no pending library uuid stay as they are.
            if (v.getVideoLibraryUuid() != null) {
                // A library that is missing aborts the whole pass with SyncException, and items
                // handled earlier in the loop stay updated.
                final VideoLibrary vl = session.getVideoLibraryDao().queryBuilder().where(VideoLibraryDao.Properties.Uuid.eq(v.getVideoLibraryUuid())).unique();
                if (vl == null) {
                    throw new SyncException("Couldn't find VideoLibrary " + v.getVideoLibraryUuid() + " for video " + v.getUuid());
                }
                // setVideoLibrary fills videoLibraryId; clearing the uuid and setting active keeps
                // the next pass from picking this item up again.
                v.setVideoLibrary(vl);
                v.setVideoLibraryUuid(null);
                v.setActive(true);
                // Relies on items returned by the session's query being attached to that session,
                // since update throws otherwise.
                v.update();
                // Adds the item to the library's in-memory list of videos, so it shows there
                // without a reload.
                vl.getVideos().add(v);
                vl.update();
            }
        }
    }

    public boolean isVideo() {
        // The comparison ignores case, so "VIDEO" also matches; a null media type gives false.
        return mediaType != null && mediaType.equalsIgnoreCase(MEDIA_TYPE_VIDEO);
    }

    public boolean isPdf() {
        return mediaType != null && mediaType.equalsIgnoreCase(MEDIA_TYPE_PDF);
    }

    public static Video findByUuid(final DaoSession session, final String uuid) {
        // Returns null when no item has this uuid.
        return session.getVideoDao().queryBuilder().where(VideoDao.Properties.Uuid.eq(uuid)).unique();
    }

    // KEEP METHODS END

    public static class Serializer implements EntitySerializer<Video> {
		public String uuid;
		public String hash;
		public java.util.Date createdAt;
		public String videoLibraryUuid;
		public String title;
		public String thumbnailUrl;
		public String videoUrl;
		public Boolean active;
        public Float progress;
		public Integer sort;
		public String mediaType;

        @Override
        public void update(Video entity) {
			entity.setTitle(title);
			entity.setThumbnailUrl(thumbnailUrl);
			entity.setVideoUrl(videoUrl);
			entity.setHash(hash);
			entity.setProgress(progress);
            entity.setSort(sort);
			entity.setMediaType(mediaType);
        }

        @Override
        public Video create(DaoSession session) {
            // The new entity has no session; the caller must insert it before update, delete or
            // the library lookup can work.
            Video entity = new Video();
			entity.setUuid(uuid);
			entity.setCreatedAt(createdAt);
			entity.setTitle(title);
			entity.setVideoLibraryUuid(videoLibraryUuid);
			entity.setThumbnailUrl(thumbnailUrl);
			entity.setVideoUrl(videoUrl);
			entity.setHash(hash);
			entity.setProgress(progress);
            entity.setSort(sort);
			entity.setMediaType(mediaType);
			// Example: incoming data with videoLibraryUuid "abc" gives active false, and
			// completeInactive later links it; with a null uuid the item is active at once.
			if (videoLibraryUuid == null) {
				entity.setActive(true);
			} else {
				entity.setActive(false);
			}
            return entity;
        }

    }

}
