package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodoCompletion implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "todo_completion";

    /**
     * Local key only. It is not in the property map, and the serializer never sets it.
     */
    private Long id;
    private String uuid;
    private String hash;
    /**
     * Sent under the key client_handle, and copied by both create and update.
     */
    private String clientHandle;
    private java.util.Date completedAt;

    public TodoCompletion() {
    }

    public TodoCompletion(Long id) {
        this.id = id;
    }

    public TodoCompletion(Long id, String uuid, String hash, String clientHandle, java.util.Date completedAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.clientHandle = clientHandle;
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

    public String getClientHandle() {
        return clientHandle;
    }

    public void setClientHandle(String clientHandle) {
        this.clientHandle = clientHandle;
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
        // Builds a new map on each call with snake_case keys. Null fields become null entries, and
        // id is not included.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", this.uuid);
        props.put("hash", this.hash);
        props.put("client_handle", this.clientHandle);
        props.put("completed_at", this.completedAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Always a new, empty list, so no related entities are reported.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    public static class Serializer implements EntitySerializer<TodoCompletion> {

        public String uuid;
        public String hash;
        public String clientHandle;
        public java.util.Date completedAt;

        /**
         * Keeps the existing uuid. Hash, client handle and completion time are overwritten, null
         * values included.
         */
        public void update(TodoCompletion todoCompletion) {
            todoCompletion.setHash(hash);
            todoCompletion.setClientHandle(clientHandle);
            todoCompletion.setCompletedAt(completedAt);
        }

        public TodoCompletion create(com.tordevio.sdk.messaging.forms.DaoSession session) {
            // Copies uuid as well as the other three fields. id stays null, and the session is not
            // read.
            TodoCompletion todoCompletion = new TodoCompletion();
            todoCompletion.setUuid(uuid);
            todoCompletion.setHash(hash);
            todoCompletion.setClientHandle(clientHandle);
            todoCompletion.setCompletedAt(completedAt);
            return todoCompletion;
        }
    }
}
