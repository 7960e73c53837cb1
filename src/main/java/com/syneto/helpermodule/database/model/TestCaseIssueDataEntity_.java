/*
 * Describes to ObjectBox how TestCaseIssueDataEntity is stored: issueId, severity, description and
 * the databaseId key, plus the issueData to-many relation to TestCaseDataEntity. The relation
 * reads the entity's list through an anonymous ToManyGetter and has no property of its own in
 * __ALL_PROPERTIES. TestCaseIssueDataEntityCursor takes its property ids from these fields, and
 * the EntityInfo methods return the static members built at class load.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

public final class TestCaseIssueDataEntity_ implements EntityInfo<TestCaseIssueDataEntity> {

    public final static int __ENTITY_ID = 31;
    public static final String __ENTITY_NAME = "TestCaseIssueDataEntity";
    public static final Class<TestCaseIssueDataEntity> __ENTITY_CLASS = TestCaseIssueDataEntity.class;
    public static final String __DB_NAME = "TestCaseIssueDataEntity";
    public static final CursorFactory<TestCaseIssueDataEntity> __CURSOR_FACTORY = new TestCaseIssueDataEntityCursor.Factory();

    static final TestCaseIssueDataEntityIdGetter __ID_GETTER = new TestCaseIssueDataEntityIdGetter();

    /**
     * This is built before the properties and issueData, since static fields initialize in textual
     * order and each of them receives this instance.
     */
    public final static TestCaseIssueDataEntity_ __INSTANCE = new TestCaseIssueDataEntity_();

// Properties for entity "TestCaseIssueDataEntity"
    public static final Property<TestCaseIssueDataEntity> issueId = new Property<>(__INSTANCE, 0, 1, int.class,
            "issueId");

    public static final Property<TestCaseIssueDataEntity> severity = new Property<>(__INSTANCE, 1, 2, int.class,
            "severity");

    public static final Property<TestCaseIssueDataEntity> description = new Property<>(__INSTANCE, 2, 3, String.class,
            "description");

    /**
     * The true flag with a db name marks this as the id property, matching __ID_PROPERTY below.
     */
    public static final Property<TestCaseIssueDataEntity> databaseId = new Property<>(__INSTANCE, 3, 4, long.class,
            "databaseId", true, "databaseId");

    /**
     * Positions here equal each Property's first constructor number, 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestCaseIssueDataEntity>[] __ALL_PROPERTIES = new Property[]{
            issueId,
            severity,
            description,
            databaseId
    };

    public static final Property<TestCaseIssueDataEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "TestCaseIssueDataEntity";
    }

    @Override
    public Class<TestCaseIssueDataEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Links this entity to TestCaseDataEntity as a to-many relation. The getter returns the live
     * issueData list, which the cursor's put applies after the record is written.
     */
    public static final RelationInfo<TestCaseIssueDataEntity, TestCaseDataEntity> issueData = new RelationInfo<>(__INSTANCE,
            TestCaseDataEntity_.__INSTANCE,
    new ToManyGetter<TestCaseIssueDataEntity, TestCaseDataEntity>() {
        @Override
        public List<TestCaseDataEntity> getToMany(TestCaseIssueDataEntity entity) {
            return entity.issueData;
        }
    }, 8);

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<TestCaseIssueDataEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestCaseIssueDataEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseIssueDataEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseIssueDataEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns databaseId for cursors to use as the record key.
     */
    static final class TestCaseIssueDataEntityIdGetter implements IdGetter<TestCaseIssueDataEntity> {
        @Override
        public long getId(TestCaseIssueDataEntity object) {
            return object.getDatabaseId();
        }
    }

}
