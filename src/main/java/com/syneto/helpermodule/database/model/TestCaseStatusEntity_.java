/*
 * Describes the TestCaseStatusEntity model to ObjectBox: fourteen properties, with databaseId as
 * the id, plus five RelationInfo constants. Two of these are to-one relations backed by the
 * optionsId and extraInfoId properties. The other three are to-many relations: issues, solutions
 * and data. The cursor reads the property ids and the factory from here. Each relation's getter
 * returns the matching ToOne or list field of an entity, which is the same field the cursor's put
 * works with.
 */
package com.syneto.helpermodule.database.model;

import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity;
import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties 是一種命名空間，用來描述查詢時會用到的每個 TestCaseStatusEntity 的 properties，
 * 以便在定義查詢條件和排序操作時參考。
 */
public final class TestCaseStatusEntity_ implements EntityInfo<TestCaseStatusEntity> {

    public static final Class<TestCaseStatusEntity> __ENTITY_CLASS = TestCaseStatusEntity.class;
    public static final CursorFactory<TestCaseStatusEntity> __CURSOR_FACTORY = new TestCaseStatusEntityCursor.Factory();
    static final TestCaseStatusEntityIdGetter __ID_GETTER = new TestCaseStatusEntityIdGetter();
    /**
     * __INSTANCE must stay above every Property and RelationInfo constant, because all of them
     * receive it during static initialisation, which runs in textual order.
     */
    public final static TestCaseStatusEntity_ __INSTANCE = new TestCaseStatusEntity_();

    /**
     * Ordinals 0 to 13 follow the order of __ALL_PROPERTIES, but property ids do not have to match
     * them. databaseId has ordinal 11 and id 14, while optionsId and extraInfoId have ids 12 and
     * 13. The cursor writes fields by id, so changing an id here changes which slot receives the
     * value.
     */
    public final static Property<TestCaseStatusEntity> caseId = new Property<TestCaseStatusEntity>(__INSTANCE, 0, 1, int.class, "caseId");
    public final static Property<TestCaseStatusEntity> timestamp = new Property<TestCaseStatusEntity>(__INSTANCE, 1, 2, String.class, "timestamp");
    public final static Property<TestCaseStatusEntity> status = new Property<TestCaseStatusEntity>(__INSTANCE, 2, 3, int.class, "status");
    public final static Property<TestCaseStatusEntity> resultMessage = new Property<TestCaseStatusEntity>(__INSTANCE, 3, 4, String.class, "resultMessage");
    public final static Property<TestCaseStatusEntity> errorCodeValue = new Property<TestCaseStatusEntity>(__INSTANCE, 4, 5, int.class, "errorCodeValue");
    public final static Property<TestCaseStatusEntity> errorMessage = new Property<TestCaseStatusEntity>(__INSTANCE, 5, 6, String.class, "errorMessage");
    public final static Property<TestCaseStatusEntity> resultSourceValue = new Property<TestCaseStatusEntity>(__INSTANCE, 6, 7, int.class, "resultSourceValue");
    public final static Property<TestCaseStatusEntity> estimatedDuration = new Property<TestCaseStatusEntity>(__INSTANCE, 7, 8, int.class, "estimatedDuration");
    public final static Property<TestCaseStatusEntity> progress = new Property<TestCaseStatusEntity>(__INSTANCE, 8, 9, int.class, "progress");
    public final static Property<TestCaseStatusEntity> elapsedTime = new Property<TestCaseStatusEntity>(__INSTANCE, 9, 10, int.class, "elapsedTime");
    public final static Property<TestCaseStatusEntity> stopOnFailure = new Property<TestCaseStatusEntity>(__INSTANCE, 10, 11, boolean.class, "stopOnFailure");
    /**
     * The true flag and the extra name mark databaseId as the id property, which is also published
     * as __ID_PROPERTY.
     */
    public final static Property<TestCaseStatusEntity> databaseId = new Property<TestCaseStatusEntity>(__INSTANCE, 11, 14, long.class, "databaseId", true, "databaseId");
    /**
     * optionsId and extraInfoId hold the to-one target ids. The options and extraInfo relations
     * below use them, and the cursor fills them from getTargetId().
     */
    public final static Property<TestCaseStatusEntity> optionsId = new Property<TestCaseStatusEntity>(__INSTANCE, 12, 12, long.class, "optionsId", true);
    public final static Property<TestCaseStatusEntity> extraInfoId = new Property<TestCaseStatusEntity>(__INSTANCE, 13, 13, long.class, "extraInfoId", true);

    @SuppressWarnings("unchecked")
    public final static Property<TestCaseStatusEntity>[] __ALL_PROPERTIES = new Property[]{
            caseId,
            timestamp,
            status,
            resultMessage,
            errorCodeValue,
            errorMessage,
            resultSourceValue,
            estimatedDuration,
            progress,
            elapsedTime,
            stopOnFailure,
            databaseId,
            optionsId,
            extraInfoId
    };

    public final static Property<TestCaseStatusEntity> __ID_PROPERTY = databaseId;
    public static final int __ENTITY_ID = 34;
    public static final String __ENTITY_NAME = "TestCaseStatusEntity";
    public static final String __DB_NAME = "TestCaseStatusEntity";

    /**
     * Connects the source entity info, the OptionsEntity target and the backing optionsId
     * property. The getter hands back entity.options, the same ToOne that the cursor's put stores
     * before it writes the target id.
     */
    public final static RelationInfo<TestCaseStatusEntity, OptionsEntity> options = new RelationInfo<>(__INSTANCE,
            OptionsEntity_.__INSTANCE,
            optionsId,
            new ToOneGetter<TestCaseStatusEntity, OptionsEntity>() {
                @Override
                public ToOne<OptionsEntity> getToOne(TestCaseStatusEntity entity) {
                    return entity.options;
                }
            });

    /**
     * Built the same way as options, with ExtraInfoEntity as the target and extraInfoId as the
     * backing property.
     */
    public final static RelationInfo<TestCaseStatusEntity, ExtraInfoEntity> extraInfo = new RelationInfo<>(__INSTANCE,
            ExtraInfoEntity_.__INSTANCE,
            extraInfoId,
            new ToOneGetter<TestCaseStatusEntity, ExtraInfoEntity>() {
                @Override
                public ToOne<ExtraInfoEntity> getToOne(TestCaseStatusEntity entity) {
                    return entity.extraInfo;
                }
            });

    /**
     * A to-many relation takes a ToManyGetter and a trailing relation id instead of a backing
     * property. The list returned here is the one the cursor passes to checkApplyToManyToDb.
     */
    public final static RelationInfo<TestCaseStatusEntity, TestCaseIssueDataEntity> issues = new RelationInfo<>(__INSTANCE,
            TestCaseIssueDataEntity_.__INSTANCE,
        new ToManyGetter<TestCaseStatusEntity, TestCaseIssueDataEntity>() {
            @Override
            public List<TestCaseIssueDataEntity> getToMany(TestCaseStatusEntity entity) {
                return entity.issues;
            }
        }, 9);

    /**
     * Built like issues, for the solutions list, with its own relation id.
     */
    public final static RelationInfo<TestCaseStatusEntity, TestCaseSolutionEntity> solutions = new RelationInfo<>(__INSTANCE,
            TestCaseSolutionEntity_.__INSTANCE,
            new ToManyGetter<TestCaseStatusEntity, TestCaseSolutionEntity>() {
                @Override
                public List<TestCaseSolutionEntity> getToMany(TestCaseStatusEntity entity) {
                    return entity.solutions;
                }
            }, 10);

    /**
     * Built like issues, for the data list, with its own relation id.
     */
    public final static RelationInfo<TestCaseStatusEntity, TestCaseDataEntity> data = new RelationInfo<>(__INSTANCE,
            TestCaseDataEntity_.__INSTANCE,
            new ToManyGetter<TestCaseStatusEntity, TestCaseDataEntity>() {
                @Override
                public List<TestCaseDataEntity> getToMany(TestCaseStatusEntity entity) {
                    return entity.data;
                }
            }, 11);

    /**
     * This getter and the EntityInfo getters below only return the static constants above. Every
     * call therefore yields the same shared objects.
     */
    @Override
    public Property<TestCaseStatusEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TestCaseStatusEntity> getEntityClass() {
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
    public Property<TestCaseStatusEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseStatusEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseStatusEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class TestCaseStatusEntityIdGetter implements IdGetter<TestCaseStatusEntity> {
        @Override
        public long getId(TestCaseStatusEntity object) {
            // Reads databaseId, which the cursor's put sets to the id the store assigned.
            return object.getDatabaseId();
        }
    }

}
