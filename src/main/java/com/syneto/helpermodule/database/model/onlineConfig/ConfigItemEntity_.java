/*
 * Describes the ConfigItemEntity type to the ObjectBox store: its names, numeric entity ID, class,
 * cursor factory, ID getter, three stored properties and a to-one link to OptionsEntity. The store
 * reads these through the EntityInfo methods, and query code can name columns through the static
 * Property fields. The static fields form one chain built at class load. The shared __INSTANCE is
 * created first and each Property is bound to it. The property array, the ID property and the
 * relation are then assembled from those Property objects.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ConfigItemEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ConfigItemEntity_ implements EntityInfo<ConfigItemEntity> {

    public static final String __DB_NAME = "ConfigItemEntity";

    /**
     * Numeric entity ID. getEntityId returns the same value as a literal, so the two must change
     * together.
     */
    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "ConfigItemEntity";

    public static final Class<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> __ENTITY_CLASS = com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity.class;

    public static final io.objectbox.internal.CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> __CURSOR_FACTORY = new com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntityCursor.Factory();

    final static ConfigItemEntity_.ConfigItemEntityIdGetter __ID_GETTER = new com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity_.ConfigItemEntityIdGetter();

    /**
     * Must be initialized before the Property fields below. Static initializers run in source
     * order, so a Property created above this line would be bound to a null entity.
     */
    public static final ConfigItemEntity_ __INSTANCE = new ConfigItemEntity_();

    /**
     * Plain int column named id, not the record key, which is databaseId. After __INSTANCE come
     * the position in __ALL_PROPERTIES (0) and the property id (1) that cursors use to address the
     * column.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, int.class, "id");

    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "databaseId", true, "databaseId");

    /**
     * Holds the key of the linked OptionsEntity record for the options relation declared at the
     * end of the class.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> optionsId = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "optionsId", true);


    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        databaseId,
        optionsId
    };

    /**
     * The store assigns keys to records and looks them up by databaseId, not by the id column.
     */
    public static final io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() { return "ConfigItemEntity"; }

    @Override
    public Class<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return "ConfigItemEntity"; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return 6; }

    /**
     * Reads the record key from databaseId, matching __ID_PROPERTY above.
     */
    static final class ConfigItemEntityIdGetter implements io.objectbox.internal.IdGetter<com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity> {
        @Override
        public long getId(com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity object) {
            return object.getDatabaseId();
        }
    }

    /** To-one relation "options" to target entity "OptionsEntity", stored in "optionsId". */
    public final static io.objectbox.relation.RelationInfo<ConfigItemEntity, com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity> options = new io.objectbox.relation.RelationInfo<>(__INSTANCE, com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity_.__INSTANCE, optionsId, new io.objectbox.internal.ToOneGetter<ConfigItemEntity, com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity>() {
            @Override
            public io.objectbox.relation.ToOne<com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity> getToOne(ConfigItemEntity entity) {
                // Returns the entity's options field, so the relation code works through the ToOne
                // that each ConfigItemEntity holds; its target key lives in optionsId.
                return entity.options;
            }
        });
}
