/*
 * Describes LicenseConfigurationEntity to the store: its names, entity ID 10, class, cursor
 * factory, ID getter and five properties, four strings plus the long databaseId key. The store
 * reads these through EntityInfo. LicenseConfigurationEntityCursor takes its property ids and ID
 * getter from here. Static fields initialize in source order from __INSTANCE onward, so each later
 * field can refer to those above it.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LicenseConfigurationEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LicenseConfigurationEntity_ implements EntityInfo<LicenseConfigurationEntity> {

    public static final String __DB_NAME = "LicenseConfigurationEntity";

    /**
     * Duplicated as a literal in getEntityId, so both must change together.
     */
    public static final int __ENTITY_ID = 10;

    public static final String __ENTITY_NAME = "LicenseConfigurationEntity";

    public static final Class<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> __ENTITY_CLASS = com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity.class;

    public static final io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> __CURSOR_FACTORY = new com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntityCursor.Factory();

    final static LicenseConfigurationEntity_.LicenseConfigurationEntityIdGetter __ID_GETTER = new com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_.LicenseConfigurationEntityIdGetter();

    /**
     * Created before the properties that take it as their entity. Static initializers run top
     * down, so moving it lower would leave them bound to null.
     */
    public static final LicenseConfigurationEntity_ __INSTANCE = new LicenseConfigurationEntity_();

    /**
     * Position 0 in __ALL_PROPERTIES and property id 1, the id LicenseConfigurationEntityCursor
     * uses for productId.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> productId = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "productId");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> license = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "license");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> customerId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "customerId");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> solutionId = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "solutionId");

    /**
     * Chosen as __ID_PROPERTY below, with position 4 and property id 5.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 4, 5, long.class, "databaseId", true, "databaseId");


    /**
     * Entries follow the positions 0 to 4 set on each Property.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        productId,
        license,
        customerId,
        solutionId,
        databaseId
    };

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() { return "LicenseConfigurationEntity"; }

    @Override
    public Class<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return "LicenseConfigurationEntity"; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> getCursorFactory() { return __CURSOR_FACTORY; }

    /**
     * Returns the same number as __ENTITY_ID.
     */
    @Override
    public int getEntityId() { return 10; }

    /**
     * Reads the record key from databaseId, matching __ID_PROPERTY.
     */
    static final class LicenseConfigurationEntityIdGetter implements io.objectbox.internal.IdGetter<com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity> {
        @Override
        public long getId(com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity object) {
            return object.getDatabaseId();
        }
    }
}
