/*
 * Holds one route activity as a SyncableEntity: its type, an options string and the time it was
 * completed. The sync code gets a type tag, a property map and an empty relationship list from it.
 * The nested Serializer carries incoming values. create builds a new activity from all of them.
 * update overwrites everything except uuid on an existing one.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteActivity implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "route_activity";

    private Long id;
    private String uuid;
    private String hash;
    private String activityType;
    /**
     * Kept as an opaque string; nothing in this class parses it.
     */
    private String options;
    private java.util.Date completedAt;

    public RouteActivity() {
    }

    public RouteActivity(Long id) {
        this.id = id;
    }

    public RouteActivity(Long id, String uuid, String hash, String activityType, String options, java.util.Date completedAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.activityType = activityType;
        this.options = options;
        this.completedAt = completedAt;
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

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public java.util.Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(java.util.Date completedAt) {
        this.completedAt = completedAt;
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // activityType goes out under the key "type", matching the Serializer field of that name.
        // The other keys are snake_case forms of the field names, and id is not included.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", this.uuid);
        props.put("hash", this.hash);
        props.put("type", this.activityType);
        props.put("completed_at", this.completedAt);
        props.put("options", this.options);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Always a new, empty list, so no related entities are reported.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    public static class Serializer implements EntitySerializer<RouteActivity> {

        public String uuid;
        public String hash;
        /**
         * Carries the activity type. Both create and update copy it into activityType.
         */
        public String type;
        public Date completedAt;
        public String options;

        /**
         * uuid is left as it was. Hash, type, completion time and options are all replaced, null
         * values included.
         */
        public void update(RouteActivity activity) {
            activity.setHash(hash);
            activity.setActivityType(type);
            activity.setCompletedAt(completedAt);
            activity.setOptions(options);
        }

        public RouteActivity create(com.tordevio.sdk.messaging.forms.DaoSession session) {
            // Copies all five serializer fields, uuid included. id stays null, and the session is
            // not read.
            RouteActivity activity = new RouteActivity();
            activity.setUuid(uuid);
            activity.setHash(hash);
            activity.setActivityType(type);
            activity.setCompletedAt(completedAt);
            activity.setOptions(options);
            return activity;
        }
    }
}
