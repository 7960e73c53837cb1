/*
 * Describes the stored layout of ConfigCredentialsEntity for ObjectBox: table name, entity id 5,
 * two String properties and databaseId as the key. ConfigCredentialsEntityCursor copies the
 * property ids from here for its writes. The store gets cursors and keys through the factory and
 * the id getter, which the interface methods return from static fields.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ConfigCredentialsEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ConfigCredentialsEntity_ implements EntityInfo<ConfigCredentialsEntity> {

    public static final String __DB_NAME = "ConfigCredentialsEntity";
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "ConfigCredentialsEntity";
    public static final Class<ConfigCredentialsEntity> __ENTITY_CLASS = ConfigCredentialsEntity.class;
    public static final CursorFactory<ConfigCredentialsEntity> __CURSOR_FACTORY = new ConfigCredentialsEntityCursor.Factory();
    static final ConfigCredentialsEntityIdGetter __ID_GETTER = new ConfigCredentialsEntityIdGetter();
    /**
     * Declared before the Property fields because each of them captures __INSTANCE when it is
     * built, and static fields are set up in declaration order.
     */
    public static final ConfigCredentialsEntity_ __INSTANCE = new ConfigCredentialsEntity_();

    /**
     * Ordinal 0 with property id 1; the cursor passes this id to the store, so changing it changes
     * which stored column key maps to.
     */
    public static final Property<ConfigCredentialsEntity> key =
            new Property<>(__INSTANCE, 0, 1, String.class, "key");

    public static final Property<ConfigCredentialsEntity> clientId =
            new Property<>(__INSTANCE, 1, 2, String.class, "clientId");

    /**
     * Marked as the id property with an explicit database name; __ID_PROPERTY and the id getter
     * both refer to this field.
     */
    public static final Property<ConfigCredentialsEntity> databaseId =
            new Property<>(__INSTANCE, 2, 3, long.class, "databaseId", true, "databaseId");

    @SuppressWarnings("unchecked")
    public static final Property<ConfigCredentialsEntity>[] __ALL_PROPERTIES = new Property[]{
            key,
            clientId,
            databaseId
    };

    public static final Property<ConfigCredentialsEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "ConfigCredentialsEntity";
    }

    @Override
    public Class<ConfigCredentialsEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "ConfigCredentialsEntity";
    }

    @Override
    public Property<ConfigCredentialsEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ConfigCredentialsEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ConfigCredentialsEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ConfigCredentialsEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Duplicates __ENTITY_ID (5) as a literal, so the two must be changed together.
        return 5;
    }

    static final class ConfigCredentialsEntityIdGetter implements IdGetter<ConfigCredentialsEntity> {
        @Override
        public long getId(ConfigCredentialsEntity object) {
            return object.getDatabaseId();
        }
    }
}
