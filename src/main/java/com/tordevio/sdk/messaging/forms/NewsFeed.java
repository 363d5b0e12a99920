/*
 * Holds one synced news feed row and describes it to the sync layer as a SyncableEntity of type
 * news_feed. getProperties gives the outgoing field map, and getRelationships returns no related
 * entities. The nested Serializer carries incoming values. create builds a new active feed from
 * them, and update copies only the changeable fields onto an existing feed.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synced news feed, found by its slug. News items name their feed by uuid and are linked to it by
 * NewsItem.completeInactive.
 */
public class NewsFeed implements SyncableEntity {

    /**
     * Returned by getType as the sync type name for this entity.
     */
    public static final String SERIALIZATION_TYPE = "news_feed";

    private Long id;
    private String uuid;
    private String hash;
    private Date createdAt;
    private String slug;
    private Boolean active;

    public NewsFeed() {
    }

    public NewsFeed(Long id) {
        this.id = id;
    }

    public NewsFeed(Long id, String uuid, String hash, Date createdAt, String slug, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.slug = slug;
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

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Keys use snake_case. id and active are not sent, so they stay local to the device.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("created_at", createdAt);
        props.put("slug", slug);
        props.put("hash", hash);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A fresh empty list on each call; a feed has no related entities to sync with it.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    public static class Serializer implements EntitySerializer<NewsFeed> {
        public String uuid;
        public String hash;
        public Date createdAt;
        public String slug;

        /**
         * Only slug and hash change on update; uuid, createdAt and active are kept from the stored
         * feed.
         */
        @Override
        public void update(NewsFeed feed) {
            feed.setSlug(slug);
            feed.setHash(hash);
        }

        /**
         * Sets the fields that never change, then reuses update for the rest and marks the new
         * feed active. The id stays null until the DAO inserts it.
         */
        @Override
        public NewsFeed create(DaoSession session) {
            NewsFeed feed = new NewsFeed();
            feed.setUuid(uuid);
            feed.setCreatedAt(createdAt);
            update(feed);
            feed.setActive(true);
            return feed;
        }
    }
}
