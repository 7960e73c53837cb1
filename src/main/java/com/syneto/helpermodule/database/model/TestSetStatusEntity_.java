/*
 * Describes the stored layout of TestSetStatusEntity for ObjectBox: the table name, entity id 36,
 * six Property definitions and databaseId as the key. TestSetStatusEntityCursor reads its static
 * property ids from here, and the store uses the factory and the id getter below to create cursors
 * and to read keys. The interface methods return these static values, so a single shared instance
 * serves every caller.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TestSetStatusEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TestSetStatusEntity_ implements EntityInfo<TestSetStatusEntity> {

    public static final String __DB_NAME = "TestSetStatusEntity";
    public static final int __ENTITY_ID = 36;
    public static final String __ENTITY_NAME = "TestSetStatusEntity";
    public static final Class<TestSetStatusEntity> __ENTITY_CLASS = TestSetStatusEntity.class;
    public static final CursorFactory<TestSetStatusEntity> __CURSOR_FACTORY = new TestSetStatusEntityCursor.Factory();
    static final TestSetStatusEntityIdGetter __ID_GETTER = new TestSetStatusEntityIdGetter();
    /**
     * This must stay above the Property fields, which capture __INSTANCE as they are built; if it
     * were declared after them, they would hold null.
     */
    public static final TestSetStatusEntity_ __INSTANCE = new TestSetStatusEntity_();

    /**
     * Ordinals run 0 to 5 and property ids 1 to 6. The cursor passes these ids to the store, so
     * changing one changes which stored column the field maps to.
     */
    public static final Property<TestSetStatusEntity> testSetId =
            new Property<>(__INSTANCE, 0, 1, int.class, "testSetId");

    public static final Property<TestSetStatusEntity> error =
            new Property<>(__INSTANCE, 1, 2, int.class, "error");

    /**
     * errorMessage is the only String column, and the cursor leaves it out of the write when it is
     * null.
     */
    public static final Property<TestSetStatusEntity> errorMessage =
            new Property<>(__INSTANCE, 2, 3, String.class, "errorMessage");

    public static final Property<TestSetStatusEntity> progress =
            new Property<>(__INSTANCE, 3, 4, int.class, "progress");

    public static final Property<TestSetStatusEntity> duration =
            new Property<>(__INSTANCE, 4, 5, int.class, "duration");

    /**
     * The true flag and explicit database name make databaseId the key column, separate from the
     * testSetId value column.
     */
    public static final Property<TestSetStatusEntity> databaseId =
            new Property<>(__INSTANCE, 5, 6, long.class, "databaseId", true, "databaseId");

    /**
     * Kept in ordinal order, so position i in the array holds the property whose ordinal is i.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestSetStatusEntity>[] __ALL_PROPERTIES = new Property[]{
            testSetId,
            error,
            errorMessage,
            progress,
            duration,
            databaseId
    };

    public static final Property<TestSetStatusEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "TestSetStatusEntity";
    }

    @Override
    public Class<TestSetStatusEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "TestSetStatusEntity";
    }

    @Override
    public Property<TestSetStatusEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestSetStatusEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestSetStatusEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestSetStatusEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // This literal duplicates __ENTITY_ID and must be changed together with it.
        return 36;
    }

    static final class TestSetStatusEntityIdGetter implements IdGetter<TestSetStatusEntity> {
        @Override
        public long getId(TestSetStatusEntity object) {
            // Reads the key from databaseId; the cursor's getId goes through this getter.
            return object.getDatabaseId();
        }
    }
}
