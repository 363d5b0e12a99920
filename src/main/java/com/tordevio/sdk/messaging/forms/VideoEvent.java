/*
 * Holds one synced video-watching event and a lazy link to the Video it refers to. The link is
 * kept twice: videoId names the local row, and videoUuid is what goes into the sync payload.
 * getVideo loads the Video by videoId through the session and caches it until videoId changes.
 * getProperties and getRelationships give the sync layer the fields to send and the video to send
 * with them. The nested Serializer turns incoming payload fields into a new event or refreshes an
 * existing one.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synced record of a video watched on the device, partly or to the end.
 */
public class VideoEvent implements SyncableEntity {

    /**
     * Type name returned by getType for every event.
     */
    public static final String SERIALIZATION_TYPE = "video_event";

    /** How far a video was watched; value() is what is stored and sent. */
    public enum Type {
        PARTIAL("partial"), COMPLETE("complete");

        private final String mValue;

        Type(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }
    }

    private Long id;
    private String uuid;
    private String hash;
    private Date createdAt;
    private String videoEventType;
    /**
     * setVideo changes only videoId, never videoUuid, so the two are kept in step separately.
     */
    private Long videoId;
    private String videoUuid;
    private Boolean active;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getVideo.
     */
    private Video video;
    /**
     * The videoId the cached video was loaded for; null means nothing is cached yet.
     */
    private Long video__resolvedKey;

    public VideoEvent() {
    }

    public VideoEvent(Long id) {
        this.id = id;
    }

    public VideoEvent(Long id, String uuid, String hash, Date createdAt, String videoEventType, Long videoId, String videoUuid, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.videoEventType = videoEventType;
        this.videoId = videoId;
        this.videoUuid = videoUuid;
        this.active = active;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public String getVideoEventType() {
        return videoEventType;
    }

    public void setVideoEventType(String videoEventType) {
        this.videoEventType = videoEventType;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getVideoUuid() {
        return videoUuid;
    }

    public void setVideoUuid(String videoUuid) {
        this.videoUuid = videoUuid;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /** To-one relationship, resolved on first access. */
    public Video getVideo() {
        // Reloads when nothing is cached or videoId has changed since, e.g. after setVideoId(7) on
        // an event cached for id 5. With no video linked, the key and marker are both null, so
        // every call reaches the session.
        Long __key = this.videoId;
        if (video__resolvedKey == null || !video__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only storing the result and its key is synchronized,
            // so both change together.
            Video videoNew = daoSession.getVideoDao().load(__key);
            synchronized (this) {
                video = videoNew;
                video__resolvedKey = __key;
            }
        }
        return video;
    }

    public void setVideo(Video video) {
        synchronized (this) {
            this.video = video;
            // Keeps videoId and the cache marker in step, so the next getVideo returns this object
            // without a reload; videoUuid is not touched.
            videoId = video == null ? null : video.getId();
            video__resolvedKey = videoId;
        }
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Only these five fields are sent; the video is named by its uuid rather than the local
        // videoId, and id and active are left out.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("created_at", createdAt);
        props.put("video_event_type", videoEventType);
        props.put("video_uuid", videoUuid);
        props.put("hash", hash);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        List<SyncableEntity> rel = Lists.newArrayList();
        // getVideo throws DaoException if the event is detached and nothing is cached; the second
        // call is served from the cache.
        if (getVideo() != null) {
            rel.add(getVideo());
        }
        return rel;
    }

    public static class Serializer implements EntitySerializer<VideoEvent> {
        public String uuid;
        public String hash;
        public Date createdAt;
        public String videoEventType;
        public String videoUuid;

        @Override
        public void update(VideoEvent event) {
            // Only the type and hash are refreshed; uuid, createdAt and the video link keep the
            // values create gave them.
            event.setVideoEventType(videoEventType);
            event.setHash(hash);
        }

        /** Links the event to its video when that video is already stored. */
        @Override
        public VideoEvent create(DaoSession session) {
            VideoEvent event = new VideoEvent();
            event.setUuid(uuid);
            event.setCreatedAt(createdAt);
            event.setVideoUuid(videoUuid);
            // A null videoUuid skips the lookup and clears videoId.
            event.setVideo(videoUuid == null ? null : Video.findByUuid(session, videoUuid));
            update(event);
            // New events always start active.
            event.setActive(true);
            return event;
        }
    }
}
