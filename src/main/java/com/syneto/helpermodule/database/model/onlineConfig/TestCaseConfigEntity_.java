/*
 * Describes TestCaseConfigEntity to ObjectBox: entity id 19, three properties (id, databaseId,
 * optionsId) with databaseId as the key, and a to-one link named options to OptionsEntity stored
 * in optionsId. TestCaseConfigEntityCursor takes its property ids and id getter from here and is
 * the cursor the factory hands out. The getters return the static fields unchanged.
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

public final class TestCaseConfigEntity_ implements EntityInfo<TestCaseConfigEntity> {

    public static final String __DB_NAME = "TestCaseConfigEntity";

    public static final int __ENTITY_ID = 19;
    public static final String __ENTITY_NAME = "TestCaseConfigEntity";

    public static final Class<TestCaseConfigEntity> __ENTITY_CLASS = TestCaseConfigEntity.class;

    public static final CursorFactory<TestCaseConfigEntity> __CURSOR_FACTORY = new TestCaseConfigEntityCursor.Factory();

    @Internal
    static final TestCaseConfigEntityIdGetter __ID_GETTER = new TestCaseConfigEntityIdGetter();

    /**
     * Must come before the Property and RelationInfo fields, which take it as their owner during
     * static initialisation.
     */
    public final static TestCaseConfigEntity_ __INSTANCE = new TestCaseConfigEntity_();

    /**
     * A plain int field, separate from the key; ordinal 0, property id 1.
     */
    public static final Property<TestCaseConfigEntity> id =
        new Property<>(__INSTANCE, 0, 1, int.class, "id");

    /**
     * The real key, used by __ID_PROPERTY and the id getter; ordinal 1, id 2.
     */
    public static final Property<TestCaseConfigEntity> databaseId =
        new Property<>(__INSTANCE, 1, 2, long.class, "databaseId", true, "databaseId");

    /**
     * Stores the database id of the linked OptionsEntity, which the cursor fills from
     * options.getTargetId().
     */
    public static final Property<TestCaseConfigEntity> optionsId =
        new Property<>(__INSTANCE, 2, 3, long.class, "optionsId", true);

    /**
     * Ordered by ordinal: id at 0, databaseId at 1, optionsId at 2.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestCaseConfigEntity>[] __ALL_PROPERTIES = new Property[]{
    id,
    databaseId,
    optionsId
    };

    public static final Property<TestCaseConfigEntity> __ID_PROPERTY = databaseId;

    /**
     * Lets ObjectBox find the options ToOne on any object and resolve it against OptionsEntity_
     * through optionsId.
     */
    public static final RelationInfo<TestCaseConfigEntity, OptionsEntity> options = new RelationInfo<>(__INSTANCE,
            OptionsEntity_.__INSTANCE, optionsId, new ToOneGetter<TestCaseConfigEntity, OptionsEntity>() {
                @Override
                public ToOne<OptionsEntity> getToOne(TestCaseConfigEntity entity) {
                    return entity.options;
                }
            });

    @Override
    public Property<TestCaseConfigEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestCaseConfigEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseConfigEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseConfigEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TestCaseConfigEntity> getEntityClass() {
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
     * Returns getDatabaseId(), which the cursor's put sets from the id the store assigns.
     */
    @Internal
    static final class TestCaseConfigEntityIdGetter implements IdGetter<TestCaseConfigEntity> {
        @Override
        public long getId(TestCaseConfigEntity object) {
            return object.getDatabaseId();
        }
    }

}
