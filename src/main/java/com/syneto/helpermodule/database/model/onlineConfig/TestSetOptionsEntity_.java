/*
 * Describes the ObjectBox entity TestSetOptionsEntity to the store: its names, entity id, each
 * property with its ordinal and model id, the ID property, a to-many relation, and the cursor
 * factory and id getter the store calls. Every value is a static singleton built once at class
 * load, and the instance methods only return them. Static fields are set in textual order, so
 * __INSTANCE has to exist before the Property and RelationInfo fields that take it as their owner.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/**
 * Properties for entity "TestSetOptionsEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TestSetOptionsEntity_ implements EntityInfo<TestSetOptionsEntity> {

    // Leave the constants in this class alone, they are used internally.
    public static final String __DB_NAME = "TestSetOptionsEntity";
    public static final int __ENTITY_ID = 21;
    public static final String __ENTITY_NAME = "TestSetOptionsEntity";
    public static final Class<TestSetOptionsEntity> __ENTITY_CLASS = TestSetOptionsEntity.class;
    /**
     * Links this descriptor to the cursor class whose Factory opens a cursor for each transaction.
     */
    public static final CursorFactory<TestSetOptionsEntity> __CURSOR_FACTORY = new TestSetOptionsEntityCursor.Factory();
    static final TestSetOptionsEntityIdGetter __ID_GETTER = new TestSetOptionsEntityIdGetter();
    public static final TestSetOptionsEntity_ __INSTANCE = new TestSetOptionsEntity_();

    /**
     * In each Property the first number is its index in __ALL_PROPERTIES and the second its id in
     * the store's model; they need not match, e.g. testSet is at index 0 but has id 4.
     */
    public static final Property<TestSetOptionsEntity> testSet = new Property<>(__INSTANCE, 0, 4, int.class, "testSet");

    public static final Property<TestSetOptionsEntity> sortById = new Property<>(__INSTANCE, 1, 1, boolean.class, "sortById");

    public static final Property<TestSetOptionsEntity> client = new Property<>(__INSTANCE, 2, 2, String.class, "client");

    /**
     * Flagged as the ID property and also published as __ID_PROPERTY; the id getter below reads
     * the same field.
     */
    public static final Property<TestSetOptionsEntity> databaseId = new Property<>(__INSTANCE, 3, 3, long.class, "databaseId", true, "databaseId");

    /**
     * Kept in ordinal order, 0 to 3, so a property's ordinal is its index here.
     */
    public static final Property<TestSetOptionsEntity>[] __ALL_PROPERTIES = new Property[]{
        testSet,
        sortById,
        client,
        databaseId
    };

    public static final Property<TestSetOptionsEntity> __ID_PROPERTY = databaseId;

    // To-many relation to the test case configs of this test set.
    public static final RelationInfo<TestSetOptionsEntity, TestCaseConfigEntity> cases =
        new RelationInfo<TestSetOptionsEntity, TestCaseConfigEntity>(__INSTANCE,
            TestCaseConfigEntity_.__INSTANCE,
            new ToManyGetter<TestSetOptionsEntity, TestCaseConfigEntity>() {
                @Override
                public List<TestCaseConfigEntity> getToMany(TestSetOptionsEntity entity) {
                    return entity.cases;
                }
            }, 7);


    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<TestSetOptionsEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    public Property<TestSetOptionsEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<TestSetOptionsEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<TestSetOptionsEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<TestSetOptionsEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID; changing one without the other would give the entity two ids.
        return 21;
    }

    /**
     * Reads the primary key from databaseId; the store reaches it through getIdGetter.
     */
    static final class TestSetOptionsEntityIdGetter implements IdGetter<TestSetOptionsEntity> {
        @Override
        public long getId(TestSetOptionsEntity object) {
            return object.getDatabaseId();
        }
    }
}
