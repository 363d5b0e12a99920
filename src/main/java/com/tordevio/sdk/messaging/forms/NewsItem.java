/*
 * Holds one synced news item row and describes it to the sync layer as a SyncableEntity of type
 * news_item. The nested Serializer builds new items from incoming values or refreshes the content
 * fields of stored ones. An item that names a feed is created inactive. completeInactive then runs
 * against a DaoSession, looks the feed up by uuid, stores its row id in newsFeedId and activates
 * the item. getProperties sends the feed uuid, not the local feed id.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synced news item. An item that names a feed starts inactive holding only the feed uuid;
 * completeInactive sets newsFeedId and activates it. Items with no feed are the general news.
 */
public class NewsItem implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "news_item";

    private Long id;
    private String uuid;
    private String hash;
    private Date createdAt;
    private String title;
    private String summary;
    private String body;
    private String mediaType;
    private String thumbnailUrl;
    private String thumbSizeUrl;
    private String fullSizeUrl;
    private String videoUrl;
    private Date readAt;
    /**
     * Local row id of the linked NewsFeed; it is set by completeInactive and is not part of the
     * sync data.
     */
    private Long newsFeedId;
    /**
     * The feed's uuid as received from sync; it is kept after linking so it can be sent back.
     */
    private String newsFeedUuid;
    /**
     * false means the item is waiting for its feed to be linked. Serializer.create sets it to true
     * for items with no feed.
     */
    private Boolean active;

    public NewsItem() {
    }

    public NewsItem(Long id) {
        this.id = id;
    }

    public NewsItem(Long id, String uuid, String hash, Date createdAt, String title, String summary, String body, String mediaType, String thumbnailUrl, String thumbSizeUrl, String fullSizeUrl, String videoUrl, Date readAt, Long newsFeedId, String newsFeedUuid, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.title = title;
        this.summary = summary;
        this.body = body;
        this.mediaType = mediaType;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbSizeUrl = thumbSizeUrl;
        this.fullSizeUrl = fullSizeUrl;
        this.videoUrl = videoUrl;
        this.readAt = readAt;
        this.newsFeedId = newsFeedId;
        this.newsFeedUuid = newsFeedUuid;
        this.active = active;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbSizeUrl() {
        return thumbSizeUrl;
    }

    public void setThumbSizeUrl(String thumbSizeUrl) {
        this.thumbSizeUrl = thumbSizeUrl;
    }

    public String getFullSizeUrl() {
        return fullSizeUrl;
    }

    public void setFullSizeUrl(String fullSizeUrl) {
        this.fullSizeUrl = fullSizeUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public Long getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(Long newsFeedId) {
        this.newsFeedId = newsFeedId;
    }

    public String getNewsFeedUuid() {
        return newsFeedUuid;
    }

    public void setNewsFeedUuid(String newsFeedUuid) {
        this.newsFeedUuid = newsFeedUuid;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Snake_case keys for the sync layer. id, newsFeedId and active are left out, and the feed
        // is identified only by news_feed_uuid.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("created_at", createdAt);
        props.put("title", title);
        props.put("summary", summary);
        props.put("body", body);
        props.put("media_type", mediaType);
        props.put("thumbnail_url", thumbnailUrl);
        props.put("thumb_size_url", thumbSizeUrl);
        props.put("full_size_url", fullSizeUrl);
        props.put("video_url", videoUrl);
        props.put("read_at", readAt);
        props.put("news_feed_uuid", newsFeedUuid);
        props.put("hash", hash);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A fresh empty list on each call; the feed goes out as news_feed_uuid in getProperties,
        // not as a relationship.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    /**
     * Links every inactive item to the feed named by its newsFeedUuid and activates it. The uuid
     * is kept, since it is what the item sends back to the server.
     */
    public static void completeInactive(DaoSession session) {
        // Matches ACTIVE = 0 only. Rows whose ACTIVE is NULL are not returned and so are never
        // linked here.
        List<NewsItem> inactive = session.getNewsItemDao().queryBuilder()
                .where(NewsItemDao.Properties.Active.eq(false)).list();
        for (NewsItem item : inactive) {
            // Inactive items with no feed uuid are skipped and stay inactive.
            if (item.getNewsFeedUuid() != null) {
                // unique() returns null when no feed has this uuid, and greenDAO throws if more
                // than one does.
                NewsFeed feed = session.getNewsFeedDao().queryBuilder()
                        .where(NewsFeedDao.Properties.Uuid.eq(item.getNewsFeedUuid())).unique();
                // Stops at the first item whose feed is not stored. Items already linked earlier
                // in the loop keep their update.
                if (feed == null) {
                    throw new SyncException("Couldn't find news feed " + item.getNewsFeedUuid()
                            + " for news item " + item.getUuid());
                }
                // For example, an item naming feed uuid f1, where that feed's row id is 7, gets
                // newsFeedId 7 and becomes active.
                item.setNewsFeedId(feed.getId());
                item.setActive(true);
                // Writes the change back at once, so a later run of this method no longer selects
                // the item.
                session.getNewsItemDao().update(item);
            }
        }
    }

    /**
     * Plain public fields hold one incoming item. create makes a new NewsItem from them, and
     * update refreshes an existing one.
     */
    public static class Serializer implements EntitySerializer<NewsItem> {
        public String uuid;
        public String hash;
        public Date createdAt;
        public String title;
        public String summary;
        public String body;
        public String mediaType;
        public String thumbnailUrl;
        public String thumbSizeUrl;
        public String fullSizeUrl;
        public String videoUrl;
        public Date readAt;
        public String newsFeedUuid;

        /** uuid, createdAt and the feed link are left as they are. */
        @Override
        public void update(NewsItem item) {
            item.setTitle(title);
            item.setSummary(summary);
            item.setBody(body);
            item.setMediaType(mediaType);
            item.setThumbnailUrl(thumbnailUrl);
            item.setThumbSizeUrl(thumbSizeUrl);
            item.setFullSizeUrl(fullSizeUrl);
            item.setVideoUrl(videoUrl);
            item.setReadAt(readAt);
            item.setHash(hash);
        }

        /**
         * Sets the fields that never change, reuses update for the content, then records the feed
         * uuid. For example, a null newsFeedUuid gives an active general-news item, while a set
         * one gives an inactive item.
         */
        @Override
        public NewsItem create(DaoSession session) {
            NewsItem item = new NewsItem();
            item.setUuid(uuid);
            item.setCreatedAt(createdAt);
            update(item);
            item.setNewsFeedUuid(newsFeedUuid);
            // An item that names a feed waits for completeInactive to link it.
            item.setActive(newsFeedUuid == null);
            return item;
        }
    }
}
