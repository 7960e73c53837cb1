/*
 * Describes to ObjectBox how TestCaseItemRowEntity is stored: nine value properties and the
 * databaseId key, with no relations. testSetId and testCaseId are Integer and may be null, while
 * the other numbers are primitives. TestCaseItemRowEntityCursor reads its property ids from these
 * fields, and the EntityInfo methods return the static members built when the class loads.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TestCaseItemRowEntity_ implements EntityInfo<TestCaseItemRowEntity> {

    public final static int __ENTITY_ID = 32;
    public static final String __ENTITY_NAME = "TestCaseItemRowEntity";
    public static final Class<TestCaseItemRowEntity> __ENTITY_CLASS = TestCaseItemRowEntity.class;
    public static final String __DB_NAME = "TestCaseItemRowEntity";
    public static final CursorFactory<TestCaseItemRowEntity> __CURSOR_FACTORY = new TestCaseItemRowEntityCursor.Factory();

    static final TestCaseItemRowEntityIdGetter __ID_GETTER = new TestCaseItemRowEntityIdGetter();

    /**
     * This must precede the Property fields, which each receive it during static initialization in
     * textual order.
     */
    public final static TestCaseItemRowEntity_ __INSTANCE = new TestCaseItemRowEntity_();

// Properties for entity "TestCaseItemRowEntity"
    public static final Property<TestCaseItemRowEntity> displayProgress = new Property<>(__INSTANCE, 0, 1, boolean.class,
            "displayProgress");

    public static final Property<TestCaseItemRowEntity> testIconResourceID = new Property<>(__INSTANCE, 1, 2, int.class,
            "testIconResourceID");

    public static final Property<TestCaseItemRowEntity> resultIconResourceID = new Property<>(__INSTANCE, 2, 3, int.class,
            "resultIconResourceID");

    public static final Property<TestCaseItemRowEntity> testName = new Property<>(__INSTANCE, 3, 4, String.class,
            "testName");

    /**
     * Because this is declared as Integer, the cursor writes nothing for a null value instead of
     * writing 0.
     */
    public static final Property<TestCaseItemRowEntity> testSetId = new Property<>(__INSTANCE, 4, 5, Integer.class,
            "testSetId");

    public static final Property<TestCaseItemRowEntity> testCaseId = new Property<>(__INSTANCE, 5, 6, Integer.class,
            "testCaseId");

    public static final Property<TestCaseItemRowEntity> testSetResultId = new Property<>(__INSTANCE, 6, 7, int.class,
            "testSetResultId");

    public static final Property<TestCaseItemRowEntity> testCaseResultId = new Property<>(__INSTANCE, 7, 8, int.class,
            "testCaseResultId");

    public static final Property<TestCaseItemRowEntity> resultMessage = new Property<>(__INSTANCE, 8, 9, String.class,
            "resultMessage");

    /**
     * The true flag and db name mark databaseId as the key. It is passed as the record key, not as
     * one of the values the cursor packs into its collect slots.
     */
    public static final Property<TestCaseItemRowEntity> databaseId = new Property<>(__INSTANCE, 9, 10, long.class,
            "databaseId", true, "databaseId");

    /**
     * Ordered by each Property's first constructor number, 0 through 9, so array position and
     * ordinal agree.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestCaseItemRowEntity>[] __ALL_PROPERTIES = new Property[]{
            displayProgress,
            testIconResourceID,
            resultIconResourceID,
            testName,
            testSetId,
            testCaseId,
            testSetResultId,
            testCaseResultId,
            resultMessage,
            databaseId
    };

    public static final Property<TestCaseItemRowEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        // Same text as __ENTITY_NAME, so a rename has to change both together.
        return "TestCaseItemRowEntity";
    }

    @Override
    public Class<TestCaseItemRowEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<TestCaseItemRowEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestCaseItemRowEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseItemRowEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseItemRowEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns databaseId, which the cursor's getId reports for an entity.
     */
    static final class TestCaseItemRowEntityIdGetter implements IdGetter<TestCaseItemRowEntity> {
        @Override
        public long getId(TestCaseItemRowEntity object) {
            return object.getDatabaseId();
        }
    }

}
