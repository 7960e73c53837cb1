/*
 * Writes CredentialsEntity objects into the store within a transaction. put gathers the two string
 * fields with their property ids and passes them, along with the current databaseId, to one native
 * collect call. It then writes the returned key back onto the object. The ID getter and the cached
 * property ids come from CredentialsEntity_.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

/**
 * Cursor class for entity "CredentialsEntity".
 */
@SuppressWarnings("unused")
public final class CredentialsEntityCursor extends io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> {

    /**
     * Shared with CredentialsEntity_, so the store and this cursor read the key the same way.
     */
    private final static CredentialsEntity_.CredentialsEntityIdGetter ID_GETTER = com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity_.__ID_GETTER;

    /** Property id of "key". */
    private final static int __ID_key = com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity_.key.id;

    /** Property id of "id". */
    private final static int __ID_id = com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity_.id.id;

    public CredentialsEntityCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
        super(tx, cursor, com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity entity) {
        String key = entity.getKey();
        // A null string gets property id 0, which leaves its slot out of the write instead of
        // storing a value. Unused slots in the call below are zeroed the same way.
        int __id1 = key != null ? __ID_key : 0;
        String id = entity.getId();
        int __id2 = id != null ? __ID_id : 0;
        // A databaseId of 0 makes the store assign a new key; a nonzero one overwrites the record
        // with that key.
        long __assignedId = io.objectbox.Cursor.collect313311(cursor, entity.getDatabaseId(), 3,  __id1, key, __id2, id, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0F, 0, 0);
        // Writing the key back means a second put of the same object updates the stored record
        // instead of adding another.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    @SuppressWarnings("unused")
    static final class Factory implements io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> {
        @Override
        public io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> createCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
            return new CredentialsEntityCursor(tx, cursor, boxStore);
        }
    }
}
