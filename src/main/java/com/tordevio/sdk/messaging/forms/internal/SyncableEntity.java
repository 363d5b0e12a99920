package com.tordevio.sdk.messaging.forms.internal;

import java.util.List;
import java.util.Map;

/**
 * An entity kept in the sync tree: identified by uuid, compared by hash, and sent to the server
 * as {type, properties}.
 */
public interface SyncableEntity {
    String getUuid();

    String getHash();

    String getType();

    Map<String, Object> getProperties();

    List<? extends SyncableEntity> getRelationships();
}
