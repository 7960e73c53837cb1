/*
 * Describes CredentialsEntity to the ObjectBox store: its names, entity ID 7, class, the cursor
 * factory from CredentialsEntityCursor, an ID getter and three properties. The store reads these
 * through the EntityInfo methods. CredentialsEntityCursor takes its property ids and its ID getter
 * from the static fields here. The static fields are built in source order, starting from
 * __INSTANCE.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CredentialsEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CredentialsEntity_ implements EntityInfo<CredentialsEntity> {

    public static final String __DB_NAME = "CredentialsEntity";

    /**
     * Kept equal to the literal returned by getEntityId.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "CredentialsEntity";

    public static final Class<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> __ENTITY_CLASS = com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity.class;

    public static final io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> __CURSOR_FACTORY = new com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntityCursor.Factory();

    /**
     * Package-private, so CredentialsEntityCursor can share this one instance.
     */
    final static CredentialsEntity_.CredentialsEntityIdGetter __ID_GETTER = new com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity_.CredentialsEntityIdGetter();

    /**
     * Created before the Property fields, which take it as their entity. Static initializers run
     * in order, so moving it below them would bind them to null.
     */
    public static final CredentialsEntity_ __INSTANCE = new CredentialsEntity_();

    /**
     * Property id 1 is what CredentialsEntityCursor reads as __ID_key; 0 is the position in
     * __ALL_PROPERTIES.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> key = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "key");

    /**
     * String column named id. The record key is databaseId, not this field.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> id = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "id");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "databaseId", true, "databaseId");


    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        key,
        id,
        databaseId
    };

    /**
     * Record key; the ID getter at the end of the class reads the same field.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() { return "CredentialsEntity"; }

    @Override
    public Class<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return "CredentialsEntity"; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return 7; }

    static final class CredentialsEntityIdGetter implements io.objectbox.internal.IdGetter<com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity> {
        @Override
        public long getId(com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity object) {
            return object.getDatabaseId();
        }
    }
}
