/*
 * Writes LicenseConfigurationEntity objects into the store. put reads productId, license,
 * customerId and solutionId and passes each with its property id from LicenseConfigurationEntity_,
 * or with 0 for a null value. Together with the current databaseId, these go to one native collect
 * call, and the returned key is stored on the object.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

/**
 * Cursor class for entity "LicenseConfigurationEntity".
 */
@SuppressWarnings("unused")
public final class LicenseConfigurationEntityCursor extends io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> {

    /**
     * Shared with LicenseConfigurationEntity_, so the store and this cursor read the key from the
     * same field.
     */
    private final static LicenseConfigurationEntity_.LicenseConfigurationEntityIdGetter ID_GETTER = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.__ID_GETTER;

    /** Property id of "productId". */
    private final static int __ID_productId = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.productId.id;

    /** Property id of "license". */
    private final static int __ID_license = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.license.id;

    /** Property id of "customerId". */
    private final static int __ID_customerId = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.customerId.id;

    /** Property id of "solutionId". */
    private final static int __ID_solutionId = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.solutionId.id;

    public LicenseConfigurationEntityCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
        super(tx, cursor, com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity entity) {
        String productId = entity.getProductId();
        // A null string is sent with property id 0, so its slot is skipped. For example, a null
        // license gives __id2 = 0: the license slot is skipped while the non-null fields are
        // written.
        int __id1 = productId != null ? __ID_productId : 0;
        String license = entity.getLicense();
        int __id2 = license != null ? __ID_license : 0;
        String customerId = entity.getCustomerId();
        int __id3 = customerId != null ? __ID_customerId : 0;
        String solutionId = entity.getSolutionId();
        int __id4 = solutionId != null ? __ID_solutionId : 0;
        // Each id sits beside its own value. A databaseId of 0 makes the store assign a new key; a
        // nonzero one replaces that record.
        long __assignedId = io.objectbox.Cursor.collect400000(cursor, entity.getDatabaseId(), 3,  __id1, productId, __id2, license, __id3, customerId, __id4, solutionId);
        // A repeated put of this object then updates the same record.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    @SuppressWarnings("unused")
    static final class Factory implements io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> {
        @Override
        public io.objectbox.Cursor<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> createCursor(io.objectbox.Transaction tx, long cursor, io.objectbox.BoxStore boxStore) {
            // Wraps the native cursor handle in a typed cursor tied to the transaction and store
            // the caller passes in.
            return new LicenseConfigurationEntityCursor(tx, cursor, boxStore);
        }
    }
}
