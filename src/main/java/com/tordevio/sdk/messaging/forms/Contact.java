/*
 * Maps a synced contact between the values received from the server and the local entity.
 * Serializer creates or refreshes a Contact from those values, while getType, getProperties and
 * getRelationships describe the contact back as a SyncableEntity. ContactDao stores the fields
 * that the constructors and setters expose.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synced recipient a new conversation can be addressed to. It links to nothing, so it is active
 * from the start.
 */
public class Contact implements SyncableEntity {

    /**
     * Type tag returned by getType for every contact.
     */
    public static final String SERIALIZATION_TYPE = "contact";

    /** Code of the contact preselected when a new conversation is composed. */
    public static final String CODE_DEFAULT = "DEFAULT";

    /**
     * Local row key; it stays null until ContactDao inserts the row and writes the row id back.
     */
    private Long id;
    private String uuid;
    private String hash;
    private String code;
    private String name;
    private Boolean displayWhenSending;
    /**
     * Serializer.create sets this to true and Serializer.update leaves it alone; getProperties
     * never includes it.
     */
    private Boolean active;

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, String uuid, String hash, String code, String name, Boolean displayWhenSending, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.code = code;
        this.name = name;
        this.displayWhenSending = displayWhenSending;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDisplayWhenSending() {
        return displayWhenSending;
    }

    public void setDisplayWhenSending(Boolean displayWhenSending) {
        this.displayWhenSending = displayWhenSending;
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
        // Keys use snake_case, so displayWhenSending goes out as display_when_sending. id and
        // active are left out, so only the five synced values are described.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("code", code);
        props.put("name", name);
        props.put("display_when_sending", displayWhenSending);
        props.put("hash", hash);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A fresh empty list is returned on each call, because a contact depends on no other
        // entity.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    /**
     * Holds the values received for one contact; update and create copy them onto an entity.
     */
    public static class Serializer implements EntitySerializer<Contact> {
        public String uuid;
        public String hash;
        public String code;
        public String name;
        public Boolean displayWhenSending;

        @Override
        public void update(Contact contact) {
            contact.setCode(code);
            contact.setName(name);
            contact.setDisplayWhenSending(displayWhenSending);
            contact.setHash(hash);
        }

        @Override
        public Contact create(DaoSession session) {
            // uuid is set before update, because update never writes it; the session argument is
            // not used here.
            Contact contact = new Contact();
            contact.setUuid(uuid);
            update(contact);
            contact.setActive(true);
            return contact;
        }
    }
}
