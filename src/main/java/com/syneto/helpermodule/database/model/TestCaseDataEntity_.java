/*
 * Describes to ObjectBox how TestCaseDataEntity is stored: type, format, the databaseId key, and
 * valueId, which holds the id of the related TestCaseDataDataEntity. The static value RelationInfo
 * ties that column to TestCaseDataDataEntity_ and reads the entity's ToOne field through an
 * anonymous getter. TestCaseDataEntityCursor reads its property ids from the fields here, and the
 * EntityInfo methods return the static members built at class load.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class TestCaseDataEntity_ implements EntityInfo<TestCaseDataEntity> {

    public final static int __ENTITY_ID = 30;
    public static final String __ENTITY_NAME = "TestCaseDataEntity";
    public static final Class<TestCaseDataEntity> __ENTITY_CLASS = TestCaseDataEntity.class;
    public static final String __DB_NAME = "TestCaseDataEntity";
    public static final CursorFactory<TestCaseDataEntity> __CURSOR_FACTORY = new TestCaseDataEntityCursor.Factory();

    static final TestCaseDataEntityIdGetter __ID_GETTER = new TestCaseDataEntityIdGetter();

    /**
     * This is created before every Property and before the relation at the bottom, because static
     * initializers run in textual order and each of them passes this instance.
     */
    public final static TestCaseDataEntity_ __INSTANCE = new TestCaseDataEntity_();

// Properties for entity "TestCaseDataEntity"
    public static final Property<TestCaseDataEntity> type = new Property<>(__INSTANCE, 0, 1, int.class,
            "type");

    public static final Property<TestCaseDataEntity> format = new Property<>(__INSTANCE, 1, 2, String.class,
            "format");

    public static final Property<TestCaseDataEntity> databaseId = new Property<>(__INSTANCE, 2, 3, long.class,
            "databaseId", true, "databaseId");

    /**
     * On put this is filled from the ToOne's target id, not from a field of the entity. The
     * relation at the bottom names it as its storage column.
     */
    public static final Property<TestCaseDataEntity> valueId = new Property<>(__INSTANCE, 3, 4, long.class,
            "valueId", true);

    /**
     * The array order matches each Property's first constructor number, 0 through 3, so position
     * and ordinal agree.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestCaseDataEntity>[] __ALL_PROPERTIES = new Property[]{
            type,
            format,
            databaseId,
            valueId
    };

    public static final Property<TestCaseDataEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "TestCaseDataEntity";
    }

    @Override
    public Class<TestCaseDataEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<TestCaseDataEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestCaseDataEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseDataEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseDataEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns databaseId, which TestCaseDataEntityCursor.getId and put use as the record key.
     */
    static final class TestCaseDataEntityIdGetter implements IdGetter<TestCaseDataEntity> {
        @Override
        public long getId(TestCaseDataEntity object) {
            return object.getDatabaseId();
        }
    }


    /** To-one relation "value" to target entity "TestCaseDataDataEntity", stored in 'valueId' */
    public static final RelationInfo<TestCaseDataEntity, TestCaseDataDataEntity> value =
            new RelationInfo<>(__INSTANCE, TestCaseDataDataEntity_.__INSTANCE,
                    valueId, new ToOneGetter<TestCaseDataEntity, TestCaseDataDataEntity>() {
                // Returns the field itself, so the relation always sees whatever ToOne the entity
                // currently holds.
                @Override
                public ToOne<TestCaseDataDataEntity> getToOne(TestCaseDataEntity entity) {
                    return entity.value;
                }
            });

}
