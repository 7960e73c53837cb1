/*
 * Describes the stored layout of TestSetItemRowEntity for ObjectBox: its table name, its entity
 * id, one Property per stored field and which of them is the id. The static Property fields can be
 * used to build queries. The cursor factory and the id getter are what the store calls to read,
 * write and identify rows. Every getter on the instance returns one of these static values, so the
 * whole class acts as a single shared, read-only description.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TestSetItemRowEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TestSetItemRowEntity_ implements EntityInfo<TestSetItemRowEntity> {

    /**
     * The same name string also appears in __ENTITY_NAME and as a literal in getEntityName and
     * getDbName, so renaming the table means changing all four places.
     */
    public static final String __DB_NAME = "TestSetItemRowEntity";
    public static final int __ENTITY_ID = 35;
    public static final String __ENTITY_NAME = "TestSetItemRowEntity";
    public static final Class<TestSetItemRowEntity> __ENTITY_CLASS = TestSetItemRowEntity.class;
    public static final CursorFactory<TestSetItemRowEntity> __CURSOR_FACTORY = new TestSetItemRowEntityCursor.Factory();
    static final TestSetItemRowEntityIdGetter __ID_GETTER = new TestSetItemRowEntityIdGetter();
    /**
     * This must be declared above the Property fields: static fields are set up in the order they
     * appear, and each Property captures __INSTANCE when it is built, so moving this line lower
     * would give them null.
     */
    public static final TestSetItemRowEntity_ __INSTANCE = new TestSetItemRowEntity_();

    /**
     * The second argument is the ordinal (0 to 9 here, matching the order in __ALL_PROPERTIES) and
     * the third is the property id used by the store; changing either changes how existing rows
     * are read.
     */
    public static final Property<TestSetItemRowEntity> displayProgress =
            new Property<>(__INSTANCE, 0, 1, boolean.class, "displayProgress");

    public static final Property<TestSetItemRowEntity> testIconResourceID =
            new Property<>(__INSTANCE, 1, 2, int.class, "testIconResourceID");

    public static final Property<TestSetItemRowEntity> resultIconResourceID =
            new Property<>(__INSTANCE, 2, 3, int.class, "resultIconResourceID");

    public static final Property<TestSetItemRowEntity> testName =
            new Property<>(__INSTANCE, 3, 4, String.class, "testName");

    /**
     * testSetId and testCaseId are boxed Integer rather than int, so these two columns can hold
     * null where the int columns cannot.
     */
    public static final Property<TestSetItemRowEntity> testSetId =
            new Property<>(__INSTANCE, 4, 5, Integer.class, "testSetId");

    public static final Property<TestSetItemRowEntity> testCaseId =
            new Property<>(__INSTANCE, 5, 6, Integer.class, "testCaseId");

    public static final Property<TestSetItemRowEntity> testSetResultId =
            new Property<>(__INSTANCE, 6, 7, int.class, "testSetResultId");

    public static final Property<TestSetItemRowEntity> testCaseResultId =
            new Property<>(__INSTANCE, 7, 8, int.class, "testCaseResultId");

    public static final Property<TestSetItemRowEntity> resultMessage =
            new Property<>(__INSTANCE, 8, 9, String.class, "resultMessage");

    /**
     * databaseId is the only property flagged true and given an explicit database name, marking it
     * as the id column that __ID_PROPERTY points to.
     */
    public static final Property<TestSetItemRowEntity> databaseId =
            new Property<>(__INSTANCE, 9, 10, long.class, "databaseId", true, "databaseId");

    /**
     * The array lists the properties in ordinal order (0 to 9), so an index into it matches each
     * Property's second constructor argument.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestSetItemRowEntity>[] __ALL_PROPERTIES = new Property[]{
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

    public static final Property<TestSetItemRowEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "TestSetItemRowEntity";
    }

    @Override
    public Class<TestSetItemRowEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "TestSetItemRowEntity";
    }

    @Override
    public Property<TestSetItemRowEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestSetItemRowEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestSetItemRowEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestSetItemRowEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Returns a literal that must equal __ENTITY_ID (35); the two are not linked by code.
        return 35;
    }

    static final class TestSetItemRowEntityIdGetter implements IdGetter<TestSetItemRowEntity> {
        @Override
        public long getId(TestSetItemRowEntity object) {
            // The store uses databaseId as the row key, so a row's identity comes from this field,
            // not from testSetId or testCaseId.
            return object.getDatabaseId();
        }
    }
}
