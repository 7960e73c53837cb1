/*
 * Describes LicenseConfigCredentialsEntity to the store: its names, entity ID 9, class, cursor
 * factory, ID getter and five properties, four strings plus the long databaseId key. The
 * EntityInfo methods hand these to the store. LicenseConfigCredentialsEntityCursor reads its
 * property ids and ID getter from the static fields here. Initialization follows source order:
 * __INSTANCE first, then each Property bound to it, then the array and ID property built from
 * those.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LicenseConfigCredentialsEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LicenseConfigCredentialsEntity_ implements EntityInfo<LicenseConfigCredentialsEntity> {

    public static final String __DB_NAME = "LicenseConfigCredentialsEntity";

    /**
     * Matches the literal in getEntityId, so change both together.
     */
    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "LicenseConfigCredentialsEntity";

    public static final Class<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> __ENTITY_CLASS = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity.class;

    /**
     * The store builds each cursor it opens for this entity through this factory.
     */
    public static final io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> __CURSOR_FACTORY = new com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntityCursor.Factory();

    /**
     * Package-private, so the cursor class can reuse this one instance.
     */
    final static LicenseConfigCredentialsEntity_.LicenseConfigCredentialsEntityIdGetter __ID_GETTER = new com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_.LicenseConfigCredentialsEntityIdGetter();

    /**
     * Must stay above the Property fields, which take it as their entity at class load; placed
     * below them, it would still be null when they read it.
     */
    public static final LicenseConfigCredentialsEntity_ __INSTANCE = new LicenseConfigCredentialsEntity_();

    /**
     * The middle numbers are the position in __ALL_PROPERTIES (0) and the property id (1). The
     * cursor writes this column under id 1.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> key = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "key");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> clientId = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "clientId");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> productId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "productId");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> customerId = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "customerId");

    /**
     * Position 4 and property id 5. It is chosen as __ID_PROPERTY below, so records are keyed by
     * it.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 4, 5, long.class, "databaseId", true, "databaseId");


    /**
     * The order here follows the positions 0 to 4 given to each Property, so getAllProperties
     * lists the properties by position.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        key,
        clientId,
        productId,
        customerId,
        databaseId
    };

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() { return "LicenseConfigCredentialsEntity"; }

    @Override
    public Class<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return "LicenseConfigCredentialsEntity"; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return 9; }

    /**
     * Reads the key through getDatabaseId, the property named by __ID_PROPERTY.
     */
    static final class LicenseConfigCredentialsEntityIdGetter implements io.objectbox.internal.IdGetter<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity> {
        @Override
        public long getId(com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity object) {
            return object.getDatabaseId();
        }
    }
}
