/*
 * Describes the SiteDetailsDataEntity table to ObjectBox: its store name, entity id, one Property
 * per stored field, the key property and how to read it, the cursor factory, and a to-one link to
 * SiteGroupDataEntity. The single __INSTANCE is passed to every Property and to the RelationInfo,
 * so queries and relation lookups all refer back to this one descriptor. The interface getters
 * only return the static fields, so a change to a field here is what ObjectBox then sees.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class SiteDetailsDataEntity_ implements EntityInfo<SiteDetailsDataEntity> {

    public static final String __DB_NAME = "SiteDetailsDataEntity";

    /**
     * Entity id 17; the other descriptors here use 18, 19 and 20, so each entity keeps its own
     * value.
     */
    public static final int __ENTITY_ID = 17;
    public static final String __ENTITY_NAME = "SiteDetailsDataEntity";

    public static final Class<SiteDetailsDataEntity> __ENTITY_CLASS = SiteDetailsDataEntity.class;

    /**
     * Supplies the SiteDetailsDataEntityCursor that reads and writes rows of this entity inside a
     * transaction.
     */
    public static final CursorFactory<SiteDetailsDataEntity> __CURSOR_FACTORY = new SiteDetailsDataEntityCursor.Factory();

    @Internal
    static final SiteDetailsDataEntityIdGetter __ID_GETTER = new SiteDetailsDataEntityIdGetter();

    /**
     * Must stay above the Property fields, because static fields initialise in text order and each
     * Property takes this instance as its owner; moved lower, they would get null.
     */
    public final static SiteDetailsDataEntity_ __INSTANCE = new SiteDetailsDataEntity_();

    /**
     * The first number is the ordinal and the second the property id, which runs one higher:
     * siteId is ordinal 0, id 1.
     */
    public static final Property<SiteDetailsDataEntity> siteId =
        new Property<>(__INSTANCE, 0, 1, String.class, "siteId");

    public static final Property<SiteDetailsDataEntity> siteUid =
        new Property<>(__INSTANCE, 1, 2, String.class, "siteUid");

    public static final Property<SiteDetailsDataEntity> type =
        new Property<>(__INSTANCE, 2, 3, int.class, "type");

    public static final Property<SiteDetailsDataEntity> name =
        new Property<>(__INSTANCE, 3, 4, String.class, "name");

    public static final Property<SiteDetailsDataEntity> address =
        new Property<>(__INSTANCE, 4, 5, String.class, "address");

    public static final Property<SiteDetailsDataEntity> region =
        new Property<>(__INSTANCE, 5, 6, String.class, "region");

    public static final Property<SiteDetailsDataEntity> city =
        new Property<>(__INSTANCE, 6, 7, String.class, "city");

    public static final Property<SiteDetailsDataEntity> country =
        new Property<>(__INSTANCE, 7, 8, String.class, "country");

    public static final Property<SiteDetailsDataEntity> externalId =
        new Property<>(__INSTANCE, 8, 9, String.class, "externalId");

    /**
     * The key: the extra true and name mark it as the id property, and both __ID_PROPERTY and the
     * id getter refer to it.
     */
    public static final Property<SiteDetailsDataEntity> databaseId =
        new Property<>(__INSTANCE, 9, 10, long.class, "databaseId", true, "databaseId");

    /**
     * Holds the database id of the linked SiteGroupDataEntity; the siteGroup RelationInfo below
     * uses it as the link column.
     */
    public static final Property<SiteDetailsDataEntity> siteGroupId =
        new Property<>(__INSTANCE, 10, 11, long.class, "siteGroupId", true);

    /**
     * Position must equal ordinal, from siteId at 0 to siteGroupId at 10.
     */
    @SuppressWarnings("unchecked")
    public static final Property<SiteDetailsDataEntity>[] __ALL_PROPERTIES = new Property[]{
    siteId,
    siteUid,
    type,
    name,
    address,
    region,
    city,
    country,
    externalId,
    databaseId,
    siteGroupId
    };

    public static final Property<SiteDetailsDataEntity> __ID_PROPERTY = databaseId;

    /**
     * Ties each object's siteGroup ToOne to SiteGroupDataEntity through siteGroupId, so ObjectBox
     * can reach and resolve the link on any object.
     */
    public static final RelationInfo<SiteDetailsDataEntity, SiteGroupDataEntity> siteGroup = new RelationInfo<>(__INSTANCE,
            SiteGroupDataEntity_.__INSTANCE, siteGroupId, new ToOneGetter<SiteDetailsDataEntity, SiteGroupDataEntity>() {
                @Override
                public ToOne<SiteGroupDataEntity> getToOne(SiteDetailsDataEntity entity) {
                    return entity.siteGroup;
                }
            });

    @Override
    public Property<SiteDetailsDataEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SiteDetailsDataEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SiteDetailsDataEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SiteDetailsDataEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<SiteDetailsDataEntity> getEntityClass() {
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
     * Reads the key from getDatabaseId(), the same property named in __ID_PROPERTY.
     */
    @Internal
    static final class SiteDetailsDataEntityIdGetter implements IdGetter<SiteDetailsDataEntity> {
        @Override
        public long getId(SiteDetailsDataEntity object) {
            return object.getDatabaseId();
        }
    }

}
