/*
 * Writes ConfigItemEntity objects and the OptionsEntity each one links to. A target that still
 * needs storing is written first through a relation cursor in the same transaction. The entity's
 * own write then carries the target's id in optionsId along with its int id. After the write, the
 * assigned key is stored back on the object and the store is attached for later relation loading.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor for DB entity "ConfigItemEntity".
 */
public final class ConfigItemEntityCursor extends Cursor<ConfigItemEntity> {

    static final class Factory implements CursorFactory<ConfigItemEntity> {
        @Override
        public Cursor<ConfigItemEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ConfigItemEntityCursor(tx, cursor, boxStore);
        }
    }

    private static final ConfigItemEntity_.ConfigItemEntityIdGetter ID_GETTER = ConfigItemEntity_.__ID_GETTER;

    private static final int __ID_id = ConfigItemEntity_.id.id;
    private static final int __ID_optionsId = ConfigItemEntity_.optionsId.id;


    public ConfigItemEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ConfigItemEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ConfigItemEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills any ID or relation properties of the object.
     */
    @Override
    public final long put(ConfigItemEntity entity) {
        ToOne<OptionsEntity> options = entity.options;
        // Only a target that the ToOne marks as needing a put is written here, so that getTargetId
        // returns a stored id rather than one that is not yet assigned.
        if (options != null && options.internalRequiresPutTarget()) {
            // The target cursor is closed by try-with-resources right after use, before this
            // entity's own write.
            try (Cursor<OptionsEntity> targetCursor = getRelationTargetCursor(OptionsEntity.class)) {
                options.internalPutTarget(targetCursor);
            }
        }

        // optionsId and the int id take two long slots, and all other slots are passed with id 0
        // and skipped. The key argument is databaseId, where 0 means insert a new row.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_optionsId, entity.options.getTargetId(), __ID_id, entity.getId(), 0, 0L, 0, 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        entity.setDatabaseId(__assignedId);
        // Attaching the store lets the options relation of this object load its target from the
        // database after the put.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(ConfigItemEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }


}
