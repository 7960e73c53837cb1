/*
 * Writes GradingItemConfigNewEntity objects into the store. put sends the record key and the
 * single int id column in one native call, then stores the returned key on the object. The ID
 * getter and the property id come from GradingItemConfigNewEntity_.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

/**
 * Cursor class for entity "GradingItemConfigNewEntity".
 */
@SuppressWarnings("unused")
public final class GradingItemConfigNewEntityCursor extends io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> {

    private final static GradingItemConfigNewEntity_.GradingItemConfigNewEntityIdGetter ID_GETTER = com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity_.__ID_GETTER;

    /** Property id of "id". */
    private final static int __ID_id = com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity_.id.id;

    public GradingItemConfigNewEntityCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
        super(tx, cursor, com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity entity) {
        // The id value goes in without a null check because the property is declared as int and
        // has no absent case. The remaining zero slots are unused. A databaseId of 0 asks the
        // store for a new key.
        long __assignedId = io.objectbox.Cursor.collect004000(cursor, entity.getDatabaseId(), 3,  __ID_id, entity.getId(), 0, 0, 0, 0, 0, 0);
        // After this, putting the same object again updates its record rather than adding a new
        // one.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    @SuppressWarnings("unused")
    static final class Factory implements io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> {
        @Override
        public io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> createCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
            return new GradingItemConfigNewEntityCursor(tx, cursor, boxStore);
        }
    }
}
