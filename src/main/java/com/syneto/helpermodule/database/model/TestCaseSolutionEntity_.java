/*
 * Describes the TestCaseSolutionEntity model to ObjectBox: its entity name and id, its five
 * properties, which property is the id, how to read an entity's id and which cursor factory to
 * use. The cursor's __ID_ fields and any query conditions refer to the Property constants declared
 * here. The EntityInfo getters only return these static singletons.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties 是一種命名空間，用來描述查詢時會用到的每個 TestCaseSolutionEntity 的 properties，
 * 以便在定義查詢條件和排序操作時參考。
 */
public final class TestCaseSolutionEntity_ implements EntityInfo<TestCaseSolutionEntity> {

    public static final Class<TestCaseSolutionEntity> __ENTITY_CLASS = TestCaseSolutionEntity.class;
    public static final CursorFactory<TestCaseSolutionEntity> __CURSOR_FACTORY = new TestCaseSolutionEntityCursor.Factory();
    static final TestCaseSolutionEntityIdGetter __ID_GETTER = new TestCaseSolutionEntityIdGetter();
    /**
     * __INSTANCE must be declared before the Property constants below, because each of them passes
     * it to its constructor. Static fields are initialised in textual order, so moving this line
     * further down would give those properties a null owner.
     */
    public final static TestCaseSolutionEntity_ __INSTANCE = new TestCaseSolutionEntity_();
    /**
     * Each Property receives its ordinal, its property id, its Java type and its name. The ordinal
     * is the position in __ALL_PROPERTIES. The cursor reads the property id through the .id field.
     */
    public final static Property<TestCaseSolutionEntity> issueId = new Property<TestCaseSolutionEntity>(__INSTANCE, 0, 1, int.class, "issueId");
    public final static Property<TestCaseSolutionEntity> description = new Property<TestCaseSolutionEntity>(__INSTANCE, 1, 2, String.class, "description");
    public final static Property<TestCaseSolutionEntity> localization = new Property<TestCaseSolutionEntity>(__INSTANCE, 2, 3, String.class, "localization");
    public final static Property<TestCaseSolutionEntity> solution = new Property<TestCaseSolutionEntity>(__INSTANCE, 3, 4, String.class, "solution");
    /**
     * The extra true marks databaseId as the id property, and it is also published as
     * __ID_PROPERTY. databaseId is not one of the value slots that the cursor's put writes; it is
     * passed as the object id instead.
     */
    public final static Property<TestCaseSolutionEntity> databaseId = new Property<TestCaseSolutionEntity>(__INSTANCE, 4, 5, long.class, "databaseId", true, "databaseId");
    @SuppressWarnings("unchecked")
    public final static Property<TestCaseSolutionEntity>[] __ALL_PROPERTIES = new Property[]{
            issueId,
            description,
            localization,
            solution,
            databaseId
    };
    public final static Property<TestCaseSolutionEntity> __ID_PROPERTY = databaseId;
    public static final int __ENTITY_ID = 33;
    public static final String __ENTITY_NAME = "TestCaseSolutionEntity";
    public static final String __DB_NAME = "TestCaseSolutionEntity";

    @Override
    public Property<TestCaseSolutionEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TestCaseSolutionEntity> getEntityClass() {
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

    @Override
    public Property<TestCaseSolutionEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseSolutionEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseSolutionEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class TestCaseSolutionEntityIdGetter implements IdGetter<TestCaseSolutionEntity> {
        @Override
        public long getId(TestCaseSolutionEntity object) {
            // Reads databaseId, which the cursor's put overwrites with the id the store assigned.
            return object.getDatabaseId();
        }
    }

}
