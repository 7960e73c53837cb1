/*
 * Describes SiteGroupDataEntity to ObjectBox: its name, entity id 18, four properties with
 * databaseId as the key, the id getter and the cursor factory. SiteDetailsDataEntity_ aims its
 * siteGroup relation at __INSTANCE here, and SiteGroupDataEntityCursor reads __ID_GETTER and the
 * property ids from this class.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SiteGroupDataEntity_ implements EntityInfo<SiteGroupDataEntity> {

    public static final String __DB_NAME = "SiteGroupDataEntity";

    public static final int __ENTITY_ID = 18;
    public static final String __ENTITY_NAME = "SiteGroupDataEntity";

    public static final Class<SiteGroupDataEntity> __ENTITY_CLASS = SiteGroupDataEntity.class;

    public static final CursorFactory<SiteGroupDataEntity> __CURSOR_FACTORY = new SiteGroupDataEntityCursor.Factory();

    @Internal
    static final SiteGroupDataEntityIdGetter __ID_GETTER = new SiteGroupDataEntityIdGetter();

    /**
     * Declared before the Property fields, since each takes it as its owner and static fields
     * initialise in order.
     */
    public final static SiteGroupDataEntity_ __INSTANCE = new SiteGroupDataEntity_();

    /**
     * Ordinal 0, property id 1; the cursor sends this id together with the groupUid string.
     */
    public static final Property<SiteGroupDataEntity> groupUid =
        new Property<>(__INSTANCE, 0, 1, String.class, "groupUid");

    public static final Property<SiteGroupDataEntity> type =
        new Property<>(__INSTANCE, 1, 2, int.class, "type");

    public static final Property<SiteGroupDataEntity> name =
        new Property<>(__INSTANCE, 2, 3, String.class, "name");

    /**
     * The key; its ordinal 3 matches its last position in __ALL_PROPERTIES.
     */
    public static final Property<SiteGroupDataEntity> databaseId =
        new Property<>(__INSTANCE, 3, 4, long.class, "databaseId", true, "databaseId");

    /**
     * Array position equals each property's ordinal, 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public static final Property<SiteGroupDataEntity>[] __ALL_PROPERTIES = new Property[]{
    groupUid,
    type,
    name,
    databaseId
    };

    public static final Property<SiteGroupDataEntity> __ID_PROPERTY = databaseId;

    @Override
    public Property<SiteGroupDataEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SiteGroupDataEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SiteGroupDataEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SiteGroupDataEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<SiteGroupDataEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Package-visible so SiteGroupDataEntityCursor can keep it in its own ID_GETTER; it returns
     * getDatabaseId().
     */
    @Internal
    static final class SiteGroupDataEntityIdGetter implements IdGetter<SiteGroupDataEntity> {
        @Override
        public long getId(SiteGroupDataEntity object) {
            return object.getDatabaseId();
        }
    }

}
