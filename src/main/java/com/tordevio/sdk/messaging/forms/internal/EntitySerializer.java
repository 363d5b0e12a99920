package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.messaging.forms.DaoSession;

/**
 * Holds an entity's properties as parsed from the sync payload (Gson fills the public fields),
 * and copies them onto an existing entity or a new one.
 */
public interface EntitySerializer<T extends SyncableEntity> {
    void update(T entity);

    T create(DaoSession session);
}
