/*
 * Describes OperationConfigurationDetailsEntity to the ObjectBox store: its name, numeric entity
 * id, cursor factory, id accessor, 22 persisted properties and 9 relations. Each static Property
 * pairs an ordinal, which is its position in __ALL_PROPERTIES, with a model property id, a Java
 * type and a name, and these constants can also be used to build queries. Four to-one relations
 * are tied to long id properties declared here, while five to-many relations carry only a trailing
 * relation id. The EntityInfo methods at the end return these same static objects. __INSTANCE is
 * declared before every Property and RelationInfo, because they all pass it to their constructors
 * and would otherwise receive null during class initialization.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import com.syneto.helpermodule.database.converter.IntListConverter;
import com.syneto.helpermodule.database.model.LayoutInfoEntity;
import com.syneto.helpermodule.database.model.TestCaseStatusEntity;
import com.syneto.helpermodule.database.model.TestCaseStatusEntity_;
import com.syneto.helpermodule.database.model.TestSetStatusEntity;
import com.syneto.helpermodule.database.model.TestSetStatusEntity_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties for entity "OperationConfigurationDetailsEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class OperationConfigurationDetailsEntity_ implements EntityInfo<OperationConfigurationDetailsEntity> {

    /**
     * Entity class handed to the store; getEntityClass returns the same class literal.
     */
    public static final Class<OperationConfigurationDetailsEntity> __ENTITY_CLASS = OperationConfigurationDetailsEntity.class;

    public static final String __DB_NAME = "OperationConfigurationDetailsEntity";

    /**
     * Numeric id of this entity in the store model; getEntityId returns the literal 13 separately,
     * so both must change together.
     */
    public static final int __ENTITY_ID = 13;

    public static final String __ENTITY_NAME = "OperationConfigurationDetailsEntity";

    /**
     * Factory used by the store to open a cursor for this entity; it lives in
     * OperationConfigurationDetailsEntityCursor, not in this class.
     */
    public static final CursorFactory<OperationConfigurationDetailsEntity> __CURSOR_FACTORY = new OperationConfigurationDetailsEntityCursor.Factory();

    /**
     * Shared stateless accessor, defined at the end of this class, that reads the id from an
     * entity; returned by getIdGetter.
     */
    static final OperationConfigurationDetailsEntityIdGetter __ID_GETTER = new OperationConfigurationDetailsEntityIdGetter();

    /**
     * Single descriptor instance passed as the owning entity to every Property and RelationInfo
     * below, which is why it must be initialized before them.
     */
    public static final OperationConfigurationDetailsEntity_ __INSTANCE = new OperationConfigurationDetailsEntity_();

    /**
     * Second argument is the ordinal and third the model property id, so type sits at index 0 of
     * __ALL_PROPERTIES and uses property id 1.
     */
    public static final Property<OperationConfigurationDetailsEntity> type =
        new Property<>(__INSTANCE, 0, 1, int.class, "type");

    public static final Property<OperationConfigurationDetailsEntity> uuid =
        new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    /**
     * Ordinals run 0 to 21 without gaps, while model ids skip values: isRunning is ordinal 2 but
     * property id 15, so neither number can be derived from the other.
     */
    public static final Property<OperationConfigurationDetailsEntity> isRunning =
        new Property<>(__INSTANCE, 2, 15, boolean.class, "isRunning");

    public static final Property<OperationConfigurationDetailsEntity> allTestSetsDone =
        new Property<>(__INSTANCE, 3, 17, boolean.class, "allTestSetsDone");

    /**
     * The extra true and db name mark this as the id property; __ID_PROPERTY points here and the
     * id getter reads getDatabaseId.
     */
    public static final Property<OperationConfigurationDetailsEntity> databaseId =
        new Property<>(__INSTANCE, 4, 3, long.class, "databaseId", true, "databaseId");

    /**
     * Stored as a String column, while the entity holds an ArrayList; IntListConverter translates
     * between the two on every read and write. The same pattern is used for
     * selectedTestCasesQueue, groupTestCases and testSets.
     */
    public static final Property<OperationConfigurationDetailsEntity> testSetQueue =
        new Property<>(__INSTANCE, 5, 5, String.class, "testSetQueue", false, "testSetQueue", IntListConverter.class, ArrayList.class);

    /**
     * Declared with the boxed Integer type rather than int, unlike type and startedFoldState.
     */
    public static final Property<OperationConfigurationDetailsEntity> currentTestSet =
        new Property<>(__INSTANCE, 6, 6, Integer.class, "currentTestSet");

    public static final Property<OperationConfigurationDetailsEntity> selectedTestCasesQueue =
        new Property<>(__INSTANCE, 7, 7, String.class, "selectedTestCasesQueue", false, "selectedTestCasesQueue", IntListConverter.class, ArrayList.class);

    public static final Property<OperationConfigurationDetailsEntity> groupTestCases =
        new Property<>(__INSTANCE, 8, 8, String.class, "groupTestCases", false, "groupTestCases", IntListConverter.class, ArrayList.class);

    public static final Property<OperationConfigurationDetailsEntity> currentTestCase =
        new Property<>(__INSTANCE, 9, 9, Integer.class, "currentTestCase");

    public static final Property<OperationConfigurationDetailsEntity> testSets =
        new Property<>(__INSTANCE, 10, 10, String.class, "testSets", false, "testSets", IntListConverter.class, ArrayList.class);

    public static final Property<OperationConfigurationDetailsEntity> isFoldableTestNeeded =
        new Property<>(__INSTANCE, 11, 18, boolean.class, "isFoldableTestNeeded");

    public static final Property<OperationConfigurationDetailsEntity> waitForFoldingStateChange =
        new Property<>(__INSTANCE, 12, 19, boolean.class, "waitForFoldingStateChange");

    public static final Property<OperationConfigurationDetailsEntity> startedDisplayFinished =
        new Property<>(__INSTANCE, 13, 20, boolean.class, "startedDisplayFinished");

    public static final Property<OperationConfigurationDetailsEntity> foldableTotalProgress =
        new Property<>(__INSTANCE, 14, 21, float.class, "foldableTotalProgress");

    public static final Property<OperationConfigurationDetailsEntity> startedFoldState =
        new Property<>(__INSTANCE, 15, 22, int.class, "startedFoldState");

    public static final Property<OperationConfigurationDetailsEntity> rerunUsed =
        new Property<>(__INSTANCE, 16, 23, boolean.class, "rerunUsed");

    public static final Property<OperationConfigurationDetailsEntity> firstOpenedActivityName =
        new Property<>(__INSTANCE, 17, 24, String.class, "firstOpenedActivityName");

    /**
     * Long id column holding the target id of the configuration to-one relation defined below; its
     * RelationInfo is built from this property.
     */
    public static final Property<OperationConfigurationDetailsEntity> configurationId =
        new Property<>(__INSTANCE, 18, 4, long.class, "configurationId", true);

    /**
     * Same pattern for firstDisplayTestSetStatus, firstLayoutInfo and secondLayoutInfo: each
     * to-one relation has its own long id property, with ordinals 19, 20 and 21.
     */
    public static final Property<OperationConfigurationDetailsEntity> firstDisplayTestSetStatusId =
        new Property<>(__INSTANCE, 19, 14, long.class, "firstDisplayTestSetStatusId", true);

    public static final Property<OperationConfigurationDetailsEntity> firstLayoutInfoId =
        new Property<>(__INSTANCE, 20, 27, long.class, "firstLayoutInfoId", true);

    public static final Property<OperationConfigurationDetailsEntity> secondLayoutInfoId =
        new Property<>(__INSTANCE, 21, 28, long.class, "secondLayoutInfoId", true);

    /**
     * Must list the properties in ordinal order, because the ordinal is the index into this array:
     * type at 0 through secondLayoutInfoId at 21. The cast is unchecked since Java cannot create a
     * generic array directly.
     */
    @SuppressWarnings("unchecked")
    public static final Property<OperationConfigurationDetailsEntity>[] __ALL_PROPERTIES = new Property[]{
        type,
        uuid,
        isRunning,
        allTestSetsDone,
        databaseId,
        testSetQueue,
        currentTestSet,
        selectedTestCasesQueue,
        groupTestCases,
        currentTestCase,
        testSets,
        isFoldableTestNeeded,
        waitForFoldingStateChange,
        startedDisplayFinished,
        foldableTotalProgress,
        startedFoldState,
        rerunUsed,
        firstOpenedActivityName,
        configurationId,
        firstDisplayTestSetStatusId,
        firstLayoutInfoId,
        secondLayoutInfoId
    };

    /**
     * Alias of databaseId so the store and queries can find the id property without scanning
     * __ALL_PROPERTIES.
     */
    public static final Property<OperationConfigurationDetailsEntity> __ID_PROPERTY = databaseId;

    /** To-one relation "configuration". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, OperationConfigurationEntity> configuration = new RelationInfo<>(__INSTANCE,
    com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationEntity_.__INSTANCE, configurationId,
        new ToOneGetter<OperationConfigurationDetailsEntity, OperationConfigurationEntity>() {
            // Lets the library reach the ToOne field of a given entity without reflection; the
            // relation stores its target id in configurationId.
            @Override
            public io.objectbox.relation.ToOne<OperationConfigurationEntity> getToOne(OperationConfigurationDetailsEntity entity) {
                return entity.configuration;
            }
        });

    /** To-one relation "firstDisplayTestSetStatus". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, TestSetStatusEntity> firstDisplayTestSetStatus = new RelationInfo<>(__INSTANCE,
    TestSetStatusEntity_.__INSTANCE, firstDisplayTestSetStatusId,
        new ToOneGetter<OperationConfigurationDetailsEntity, TestSetStatusEntity>() {
            @Override
            public io.objectbox.relation.ToOne<TestSetStatusEntity> getToOne(OperationConfigurationDetailsEntity entity) {
                return entity.firstDisplayTestSetStatus;
            }
        });

    /** To-one relation "firstLayoutInfo". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, LayoutInfoEntity> firstLayoutInfo = new RelationInfo<>(__INSTANCE,
    com.syneto.helpermodule.database.model.LayoutInfoEntity_.__INSTANCE, firstLayoutInfoId,
        new ToOneGetter<OperationConfigurationDetailsEntity, LayoutInfoEntity>() {
            @Override
            public io.objectbox.relation.ToOne<LayoutInfoEntity> getToOne(OperationConfigurationDetailsEntity entity) {
                return entity.firstLayoutInfo;
            }
        });

    /** To-one relation "secondLayoutInfo". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, LayoutInfoEntity> secondLayoutInfo = new RelationInfo<>(__INSTANCE,
    com.syneto.helpermodule.database.model.LayoutInfoEntity_.__INSTANCE, secondLayoutInfoId,
        new ToOneGetter<OperationConfigurationDetailsEntity, LayoutInfoEntity>() {
            @Override
            public io.objectbox.relation.ToOne<LayoutInfoEntity> getToOne(OperationConfigurationDetailsEntity entity) {
                return entity.secondLayoutInfo;
            }
        });

    /** To-many relation "items". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, ConfigItemEntity> items = new RelationInfo<>(__INSTANCE,
    com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity_.__INSTANCE,
        new ToManyGetter<OperationConfigurationDetailsEntity, ConfigItemEntity>() {
            @Override
            public List<ConfigItemEntity> getToMany(OperationConfigurationDetailsEntity entity) {
                // Returns the entity's own list field, so the library reads and updates that list
                // instance directly.
                return entity.items;
            }
        }, 1);

    /** To-many relation "gradingItems". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, GradingItemConfigNewEntity> gradingItems = new RelationInfo<>(__INSTANCE,
    GradingItemConfigNewEntity_.__INSTANCE,
        new ToManyGetter<OperationConfigurationDetailsEntity, GradingItemConfigNewEntity>() {
            @Override
            public List<GradingItemConfigNewEntity> getToMany(OperationConfigurationDetailsEntity entity) {
                return entity.gradingItems;
            }
        }, 2);

    /** To-many relation "testSetOptions". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, TestSetOptionsEntity> testSetOptions = new RelationInfo<>(__INSTANCE,
    com.syneto.helpermodule.database.model.onlineConfig.TestSetOptionsEntity_.__INSTANCE,
        new ToManyGetter<OperationConfigurationDetailsEntity, TestSetOptionsEntity>() {
            @Override
            public List<TestSetOptionsEntity> getToMany(OperationConfigurationDetailsEntity entity) {
                return entity.testSetOptions;
            }
        }, 12);

    /** To-many relation "checks". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, CheckConfigEntity> checks = new RelationInfo<>(__INSTANCE,
    com.syneto.helpermodule.database.model.onlineConfig.CheckConfigEntity_.__INSTANCE,
        new ToManyGetter<OperationConfigurationDetailsEntity, CheckConfigEntity>() {
            @Override
            public List<CheckConfigEntity> getToMany(OperationConfigurationDetailsEntity entity) {
                return entity.checks;
            }
        }, 13);

    /** To-many relation "savedDisplayTestCasesStatus". */
    public static final RelationInfo<OperationConfigurationDetailsEntity, TestCaseStatusEntity> savedDisplayTestCasesStatus = new RelationInfo<>(__INSTANCE,
    TestCaseStatusEntity_.__INSTANCE,
        new ToManyGetter<OperationConfigurationDetailsEntity, TestCaseStatusEntity>() {
            @Override
            public List<TestCaseStatusEntity> getToMany(OperationConfigurationDetailsEntity entity) {
                return entity.savedDisplayTestCasesStatus;
            }
        }, 17);

    /**
     * Returns a literal equal to __ENTITY_NAME rather than the field, so a rename has to touch
     * both.
     */
    @Override
    public String getEntityName() {
        return "OperationConfigurationDetailsEntity";
    }

    @Override
    public Class<OperationConfigurationDetailsEntity> getEntityClass() {
        return OperationConfigurationDetailsEntity.class;
    }

    @Override
    public String getDbName() {
        return "OperationConfigurationDetailsEntity";
    }

    /**
     * Returns the shared array itself, so callers that modify it change the descriptor for every
     * user.
     */
    @Override
    public Property<OperationConfigurationDetailsEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<OperationConfigurationDetailsEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OperationConfigurationDetailsEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<OperationConfigurationDetailsEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Kept equal to __ENTITY_ID (13).
     */
    @Override
    public int getEntityId() {
        return 13;
    }

    /**
     * Used as __ID_GETTER and, through getIdGetter, by the store and cursors to read an entity's
     * id.
     */
    static final class OperationConfigurationDetailsEntityIdGetter implements IdGetter<OperationConfigurationDetailsEntity> {
        @Override
        public long getId(OperationConfigurationDetailsEntity object) {
            // Returns whatever getDatabaseId holds.
            return object.getDatabaseId();
        }
    }
}
