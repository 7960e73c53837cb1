/*
 * Describes GradingItemConfigNewEntity to the store: its names, entity ID 8, class, cursor
 * factory, ID getter and two properties, an int id column and the long databaseId key. The store
 * reads these through the EntityInfo methods. GradingItemConfigNewEntityCursor takes its ID getter
 * and the id property id from here. __INSTANCE is created before the properties that point to it,
 * and the array and ID property are built from those properties afterwards.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GradingItemConfigNewEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GradingItemConfigNewEntity_ implements EntityInfo<GradingItemConfigNewEntity> {

    public static final String __DB_NAME = "GradingItemConfigNewEntity";

    /**
     * Same value as the literal in getEntityId; the two must not drift apart.
     */
    public static final int __ENTITY_ID = 8;

    public static final String __ENTITY_NAME = "GradingItemConfigNewEntity";

    public static final Class<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> __ENTITY_CLASS = com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity.class;

    public static final io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> __CURSOR_FACTORY = new com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntityCursor.Factory();

    final static GradingItemConfigNewEntity_.GradingItemConfigNewEntityIdGetter __ID_GETTER = new com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity_.GradingItemConfigNewEntityIdGetter();

    /**
     * Static initializers run top to bottom, so this must stay above the Property fields that
     * receive it.
     */
    public static final GradingItemConfigNewEntity_ __INSTANCE = new GradingItemConfigNewEntity_();

    /**
     * Ordinary int column and, despite its name, not the key. It sits at position 0 in
     * __ALL_PROPERTIES with property id 1.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, int.class, "id");

    /**
     * Selected as __ID_PROPERTY below, so the store assigns keys to records and looks them up by
     * this long value.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "databaseId", true, "databaseId");


    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        databaseId
    };

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() { return "GradingItemConfigNewEntity"; }

    @Override
    public Class<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return "GradingItemConfigNewEntity"; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return 8; }

    /**
     * Reads the key from databaseId, the same property named by __ID_PROPERTY.
     */
    static final class GradingItemConfigNewEntityIdGetter implements io.objectbox.internal.IdGetter<com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity> {
        @Override
        public long getId(com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity object) {
            return object.getDatabaseId();
        }
    }
}
