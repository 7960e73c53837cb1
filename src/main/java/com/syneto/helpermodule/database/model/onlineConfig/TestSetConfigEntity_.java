/*
 * Describes TestSetConfigEntity to ObjectBox: entity id 20, three properties (id, databaseId,
 * optionsId) with databaseId as the key, and a to-one link named options to TestSetOptionsEntity
 * held in optionsId. TestSetConfigEntityCursor reads the property ids and id getter from here, and
 * the factory field supplies that cursor. The getters only return these static fields.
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

public final class TestSetConfigEntity_ implements EntityInfo<TestSetConfigEntity> {

    public static final String __DB_NAME = "TestSetConfigEntity";

    public static final int __ENTITY_ID = 20;
    public static final String __ENTITY_NAME = "TestSetConfigEntity";

    public static final Class<TestSetConfigEntity> __ENTITY_CLASS = TestSetConfigEntity.class;

    public static final CursorFactory<TestSetConfigEntity> __CURSOR_FACTORY = new TestSetConfigEntityCursor.Factory();

    @Internal
    static final TestSetConfigEntityIdGetter __ID_GETTER = new TestSetConfigEntityIdGetter();

    /**
     * Has to stay above the Property and RelationInfo fields, since each takes it as its owner
     * while static fields initialise in order.
     */
    public final static TestSetConfigEntity_ __INSTANCE = new TestSetConfigEntity_();

    /**
     * An int field kept apart from the key; ordinal 0, property id 1.
     */
    public static final Property<TestSetConfigEntity> id =
        new Property<>(__INSTANCE, 0, 1, int.class, "id");

    /**
     * The key, referenced by __ID_PROPERTY and the id getter; ordinal 1, id 2.
     */
    public static final Property<TestSetConfigEntity> databaseId =
        new Property<>(__INSTANCE, 1, 2, long.class, "databaseId", true, "databaseId");

    /**
     * Keeps the database id of the linked TestSetOptionsEntity; the cursor writes it from
     * options.getTargetId().
     */
    public static final Property<TestSetConfigEntity> optionsId =
        new Property<>(__INSTANCE, 2, 3, long.class, "optionsId", true);

    /**
     * Each position matches its property's ordinal: id 0, databaseId 1, optionsId 2.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestSetConfigEntity>[] __ALL_PROPERTIES = new Property[]{
    id,
    databaseId,
    optionsId
    };

    public static final Property<TestSetConfigEntity> __ID_PROPERTY = databaseId;

    /**
     * Lets ObjectBox reach the options ToOne of any object and resolve it against
     * TestSetOptionsEntity_ through optionsId.
     */
    public static final RelationInfo<TestSetConfigEntity, TestSetOptionsEntity> options = new RelationInfo<>(__INSTANCE,
            TestSetOptionsEntity_.__INSTANCE, optionsId, new ToOneGetter<TestSetConfigEntity, TestSetOptionsEntity>() {
                @Override
                public ToOne<TestSetOptionsEntity> getToOne(TestSetConfigEntity entity) {
                    return entity.options;
                }
            });

    @Override
    public Property<TestSetConfigEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestSetConfigEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestSetConfigEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestSetConfigEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TestSetConfigEntity> getEntityClass() {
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
     * Returns getDatabaseId(), the key the cursor sets after each put.
     */
    @Internal
    static final class TestSetConfigEntityIdGetter implements IdGetter<TestSetConfigEntity> {
        @Override
        public long getId(TestSetConfigEntity object) {
            return object.getDatabaseId();
        }
    }

}
