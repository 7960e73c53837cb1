/*
 * Describes ManualDeviceIdentifiersEntity to ObjectBox: its name and entity id, one Property per
 * stored field, which property is the id, how to read an entity's id and which factory builds its
 * cursor. ManualDeviceIdentifiersEntityCursor reads the property ids from here on every put, and
 * queries can be built from the public Property fields. The interface getters return the same
 * values held in the static constants, so a change to one must be matched in the other.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated properties. Can be used to build queries for {@link ManualDeviceIdentifiersEntity}.
 */
public final class ManualDeviceIdentifiersEntity_ implements EntityInfo<ManualDeviceIdentifiersEntity> {
    /**
     * Reads the id from databaseId. The cursor's getId uses it, and getIdGetter hands it to the
     * store.
     */
    static final class ManualDeviceIdentifiersEntityIdGetter implements IdGetter<ManualDeviceIdentifiersEntity> {
        @Override
        public long getId(ManualDeviceIdentifiersEntity entity) {
            return entity.getDatabaseId();
        }
    }

    public static final String __DB_NAME = "ManualDeviceIdentifiersEntity";

    /**
     * Must equal the value getEntityId returns.
     */
    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "ManualDeviceIdentifiersEntity";

    public static final Class<ManualDeviceIdentifiersEntity> __ENTITY_CLASS = ManualDeviceIdentifiersEntity.class;

    public final static ManualDeviceIdentifiersEntity_ __INSTANCE = new ManualDeviceIdentifiersEntity_();

    /**
     * The arguments are the owning info, the property's position in __ALL_PROPERTIES, its id in
     * the model, and its Java type and name. The cursor tags each value with the id, not the
     * position.
     */
    public final static io.objectbox.Property<ManualDeviceIdentifiersEntity> imei = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "imei");

    public final static io.objectbox.Property<ManualDeviceIdentifiersEntity> imei2 = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "imei2");

    public final static io.objectbox.Property<ManualDeviceIdentifiersEntity> sn = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "sn");

    /**
     * The extra true marks this as the id property, which __ID_PROPERTY then points to. Its
     * database name is also given explicitly.
     */
    public final static io.objectbox.Property<ManualDeviceIdentifiersEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 3, 4, long.class, "databaseId", true, "databaseId");

    /**
     * The order here matches the positions given to each Property above, 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<ManualDeviceIdentifiersEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            imei,
            imei2,
            sn,
            databaseId
    };

    public final static io.objectbox.Property<ManualDeviceIdentifiersEntity> __ID_PROPERTY = databaseId;

    static final ManualDeviceIdentifiersEntityIdGetter __ID_GETTER = new ManualDeviceIdentifiersEntityIdGetter();

    @Override
    public String getEntityName() {
        return "ManualDeviceIdentifiersEntity";
    }

    @Override
    public int getEntityId() {
        return 11;
    }

    @Override
    public Class<ManualDeviceIdentifiersEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "ManualDeviceIdentifiersEntity";
    }

    @Override
    public Property<ManualDeviceIdentifiersEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ManualDeviceIdentifiersEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ManualDeviceIdentifiersEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ManualDeviceIdentifiersEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * As a static field it is set when the class is initialised, so it is already in place when
     * getCursorFactory is first called, even though it is declared after that method.
     */
    public static final CursorFactory<ManualDeviceIdentifiersEntity> __CURSOR_FACTORY = new ManualDeviceIdentifiersEntityCursor.Factory();
}
