/*
 * Writes ConfigCredentialsEntity objects, which have two String columns, key and clientId, and a
 * databaseId key. put passes only the strings that are not null, lets the store choose or reuse
 * the row key, and writes that key back onto the object. Factory builds one cursor per
 * transaction.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for DB entity "ConfigCredentialsEntity".
 */
public final class ConfigCredentialsEntityCursor extends Cursor<ConfigCredentialsEntity> {

    static final class Factory implements CursorFactory<ConfigCredentialsEntity> {
        @Override
        public Cursor<ConfigCredentialsEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ConfigCredentialsEntityCursor(tx, cursor, boxStore);
        }
    }

    private static final ConfigCredentialsEntity_.ConfigCredentialsEntityIdGetter ID_GETTER = ConfigCredentialsEntity_.__ID_GETTER;

    private static final int __ID_key = ConfigCredentialsEntity_.key.id;
    private static final int __ID_clientId = ConfigCredentialsEntity_.clientId.id;


    public ConfigCredentialsEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ConfigCredentialsEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ConfigCredentialsEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills any ID or relation properties of the object.
     */
    @Override
    public final long put(ConfigCredentialsEntity entity) {
        String key = entity.getKey();
        // A null key or clientId is given property id 0, so that column is left out of the write.
        int __id3 = key != null ? __ID_key : 0;
        String clientId = entity.getClientId();
        int __id4 = clientId != null ? __ID_clientId : 0;

        // Both strings use the string slots and all numeric slots are passed empty. A databaseId
        // of 0 makes the store insert a new row, and any other value overwrites that row.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, key, __id4, clientId, 0, null, 0, null,
                0, 0L, 0, 0L, 0, 0L, 0, 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Storing the returned key lets a repeated put update the same row.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

}
