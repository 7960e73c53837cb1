/*
 * Writes LicenseConfigCredentialsEntity objects into the store. put reads the four string fields
 * and pairs each with its property id from LicenseConfigCredentialsEntity_, or with 0 when the
 * value is null. It sends them with the current databaseId in one native call and copies the
 * returned key back to the object. The property ids are read once, at class load, from the
 * companion class.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

/**
 * Cursor class for entity "LicenseConfigCredentialsEntity".
 */
@SuppressWarnings("unused")
public final class LicenseConfigCredentialsEntityCursor extends io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> {

    /**
     * The same instance the entity info exposes, so the cursor and the store agree on which field
     * is the key.
     */
    private final static LicenseConfigCredentialsEntity_.LicenseConfigCredentialsEntityIdGetter ID_GETTER = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.__ID_GETTER;

    /** Property id of "key". */
    private final static int __ID_key = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.key.id;

    /** Property id of "clientId". */
    private final static int __ID_clientId = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.clientId.id;

    /** Property id of "productId". */
    private final static int __ID_productId = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.productId.id;

    /** Property id of "customerId". */
    private final static int __ID_customerId = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.customerId.id;

    public LicenseConfigCredentialsEntityCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
        super(tx, cursor, com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity entity) {
        String key = entity.getKey();
        // For example, a null key with a non-null clientId sends 0 and null in the first slot and
        // clientId's property id in the second. The key slot is left out while clientId is
        // written.
        int __id1 = key != null ? __ID_key : 0;
        String clientId = entity.getClientId();
        int __id2 = clientId != null ? __ID_clientId : 0;
        String productId = entity.getProductId();
        int __id3 = productId != null ? __ID_productId : 0;
        String customerId = entity.getCustomerId();
        int __id4 = customerId != null ? __ID_customerId : 0;
        // Each id must stay next to its own value, or the value lands in another column. A
        // databaseId of 0 asks the store for a new key; a nonzero one replaces that record.
        long __assignedId = io.objectbox.Cursor.collect400000(cursor, entity.getDatabaseId(), 3,  __id1, key, __id2, clientId, __id3, productId, __id4, customerId);
        // Later puts of this object then update the same record instead of adding one.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    @SuppressWarnings("unused")
    static final class Factory implements io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> {
        @Override
        public io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> createCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
            return new LicenseConfigCredentialsEntityCursor(tx, cursor, boxStore);
        }
    }
}
