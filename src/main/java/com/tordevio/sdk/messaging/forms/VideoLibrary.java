/*
 * Holds one synced video library row and the list of its videos. getVideos loads that list once
 * through VideoDao._queryVideoLibrary_Videos, using this library's id, and then keeps it. The
 * session passed to __setDaoSession serves both that lookup and update, which writes the entity
 * back through the library DAO; without a session both throw DaoException. getProperties and
 * getRelationships give the sync layer the fields to send and the videos to send with them. The
 * nested Serializer fills a new or existing library from incoming fields.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synced video library, found by its slug. Its videos name it by uuid and are linked to it by
 * Video.completeInactive.
 */
public class VideoLibrary implements SyncableEntity {

    /**
     * Type name returned by getType.
     */
    public static final String SERIALIZATION_TYPE = "video_library";

    private Long id;
    private String uuid;
    private String hash;
    private Date createdAt;
    private String name;
    private String description;
    private String slug;
    private Boolean active;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoLibraryDao myDao;

    /**
     * Null until getVideos or setVideosInTestEnv fills it; once set it is never reloaded, so
     * videos stored later do not appear in it.
     */
    private List<Video> videos;

    public VideoLibrary() {
    }

    public VideoLibrary(Long id) {
        this.id = id;
    }

    public VideoLibrary(Long id, String uuid, String hash, Date createdAt, String name, String description, String slug, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.name = name;
        this.description = description;
        this.slug = slug;
        this.active = active;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so update then throws.
        myDao = daoSession != null ? daoSession.getVideoLibraryDao() : null;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /** To-many relationship, resolved on first access. Changes to it are not persisted. */
    public List<Video> getVideos() {
        if (videos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; if two threads race, the first to store its list
            // wins and the other's result is dropped.
            List<Video> videosNew = daoSession.getVideoDao()._queryVideoLibrary_Videos(id);
            synchronized (this) {
                if (videos == null) {
                    videos = videosNew;
                }
            }
        }
        return videos;
    }

    /** Lets test data supply videos without a DAO session. */
    public void setVideosInTestEnv(List<Video> videos) {
        // Sets the list directly, so getVideos returns it without needing a session.
        this.videos = videos;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Updates the row matched by this entity's id.
        myDao.update(this);
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        // id and active are not sent; the other fields go out under snake_case keys.
        props.put("uuid", uuid);
        props.put("created_at", createdAt);
        props.put("name", name);
        props.put("description", description);
        props.put("slug", slug);
        props.put("hash", hash);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Every loaded video is sent with the library; throws DaoException when detached and no
        // list has been set.
        return getVideos();
    }

    public static class Serializer implements EntitySerializer<VideoLibrary> {
        public String uuid;
        public String hash;
        public Date createdAt;
        public String name;
        public String description;
        public String slug;

        @Override
        public void update(VideoLibrary library) {
            // Refreshes name, description, slug and hash; uuid and createdAt are set only by
            // create.
            library.setName(name);
            library.setDescription(description);
            library.setSlug(slug);
            library.setHash(hash);
        }

        @Override
        public VideoLibrary create(DaoSession session) {
            VideoLibrary library = new VideoLibrary();
            library.setUuid(uuid);
            library.setCreatedAt(createdAt);
            update(library);
            // New libraries always start active.
            library.setActive(true);
            return library;
        }
    }
}
