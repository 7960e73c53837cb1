/*
 * Describes the stored layout of CheckConfigEntity for ObjectBox: three properties, the key column
 * and a to-one link to OptionsEntity stored through optionsId. CheckConfigEntityCursor takes its
 * property ids from here. The RelationInfo tells the store which column holds the link and how to
 * reach the entity's ToOne field, and the interface methods hand out the shared static values.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "CheckConfigEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CheckConfigEntity_ implements EntityInfo<CheckConfigEntity> {

    public static final String __DB_NAME = "CheckConfigEntity";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "CheckConfigEntity";
    public static final Class<CheckConfigEntity> __ENTITY_CLASS = CheckConfigEntity.class;
    public static final CursorFactory<CheckConfigEntity> __CURSOR_FACTORY = new CheckConfigEntityCursor.Factory();
    static final CheckConfigEntityIdGetter __ID_GETTER = new CheckConfigEntityIdGetter();
    /**
     * Must be declared before the Property and RelationInfo fields, which capture it while static
     * fields are being set up.
     */
    public static final CheckConfigEntity_ __INSTANCE = new CheckConfigEntity_();

    /**
     * id is an ordinary int column (ordinal 0, property id 1) and is distinct from databaseId,
     * which is the row key.
     */
    public static final Property<CheckConfigEntity> id =
            new Property<>(__INSTANCE, 0, 1, int.class, "id");

    public static final Property<CheckConfigEntity> databaseId =
            new Property<>(__INSTANCE, 1, 2, long.class, "databaseId", true, "databaseId");

    /**
     * optionsId holds the databaseId of the linked OptionsEntity; the cursor fills it from the
     * ToOne's target id on each put.
     */
    public static final Property<CheckConfigEntity> optionsId =
            new Property<>(__INSTANCE, 2, 3, long.class, "optionsId", true);

    @SuppressWarnings("unchecked")
    public static final Property<CheckConfigEntity>[] __ALL_PROPERTIES = new Property[]{
            id,
            databaseId,
            optionsId
    };

    public static final Property<CheckConfigEntity> __ID_PROPERTY = databaseId;

    /**
     * Connects the optionsId column to OptionsEntity_ and supplies a getter for the entity's
     * options field, so the store can follow the link from either side.
     */
    @SuppressWarnings("unchecked")
    public static final RelationInfo<CheckConfigEntity, OptionsEntity> options =
            new RelationInfo<>(__INSTANCE, OptionsEntity_.__INSTANCE,
                    optionsId, new ToOneGetter<CheckConfigEntity, OptionsEntity>() {
                @Override
                public ToOne<OptionsEntity> getToOne(CheckConfigEntity entity) {
                    return entity.options;
                }
            });

    @Override
    public String getEntityName() {
        return "CheckConfigEntity";
    }

    @Override
    public Class<CheckConfigEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "CheckConfigEntity";
    }

    @Override
    public Property<CheckConfigEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CheckConfigEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CheckConfigEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CheckConfigEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Must match __ENTITY_ID (3); this literal and the constant are not tied together.
        return 3;
    }

    static final class CheckConfigEntityIdGetter implements IdGetter<CheckConfigEntity> {
        @Override
        public long getId(CheckConfigEntity object) {
            // The key comes from databaseId, not from the id column.
            return object.getDatabaseId();
        }
    }
}
