/*
 * Stores OperationConfigurationDetailsEntity objects in an ObjectBox store through a native
 * cursor. The Factory builds a cursor for a given transaction. put first stores any unsaved to-one
 * targets through their own cursors. It then sends the properties to the native cursor in four
 * collect calls, which must run in order. The last call returns the row id, which put writes back
 * onto the entity before attaching the store and applying the to-many lists. Property ids are read
 * once from the OperationConfigurationDetailsEntity_ metadata, and the list properties pass
 * through IntListConverter instances held by each cursor.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import com.syneto.helpermodule.database.converter.IntListConverter;
import com.syneto.helpermodule.database.model.LayoutInfoEntity;
import com.syneto.helpermodule.database.model.TestCaseStatusEntity;
import com.syneto.helpermodule.database.model.TestSetStatusEntity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Cursor for {@link OperationConfigurationDetailsEntity}.
 */
public final class OperationConfigurationDetailsEntityCursor extends Cursor<OperationConfigurationDetailsEntity> {
  /**
   * Each list property has its own converter, and each converter runs only when its list is
   * non-null.
   */
  private final IntListConverter testSetQueueConverter = new IntListConverter();
  private final IntListConverter selectedTestCasesQueueConverter = new IntListConverter();
  private final IntListConverter groupTestCasesConverter = new IntListConverter();
  private final IntListConverter testSetsConverter = new IntListConverter();

  /**
   * ObjectBox calls createCursor with the transaction and native cursor handle, and each call
   * yields a new cursor bound to that transaction.
   */
  static final class Factory implements CursorFactory<OperationConfigurationDetailsEntity> {
    @Override
    public Cursor<OperationConfigurationDetailsEntity> createCursor(Transaction tx,
        long cursor, BoxStore boxStore) {
      return new OperationConfigurationDetailsEntityCursor(tx, cursor, boxStore);
    }
  }

  /**
   * getId uses this getter to read the entity's id without going through the native cursor.
   */
  private static final OperationConfigurationDetailsEntity_.OperationConfigurationDetailsEntityIdGetter ID_GETTER = OperationConfigurationDetailsEntity_.__ID_GETTER;

  /**
   * These property ids fill the collect slots. A slot whose id is 0 is skipped, so put uses these
   * ids only for slots whose value is present.
   */
  private static final int __ID_type = OperationConfigurationDetailsEntity_.type.id;
  private static final int __ID_uuid = OperationConfigurationDetailsEntity_.uuid.id;
  private static final int __ID_isRunning = OperationConfigurationDetailsEntity_.isRunning.id;
  private static final int __ID_allTestSetsDone = OperationConfigurationDetailsEntity_.allTestSetsDone.id;
  private static final int __ID_testSetQueue = OperationConfigurationDetailsEntity_.testSetQueue.id;
  private static final int __ID_currentTestSet = OperationConfigurationDetailsEntity_.currentTestSet.id;
  private static final int __ID_selectedTestCasesQueue = OperationConfigurationDetailsEntity_.selectedTestCasesQueue.id;
  private static final int __ID_groupTestCases = OperationConfigurationDetailsEntity_.groupTestCases.id;
  private static final int __ID_currentTestCase = OperationConfigurationDetailsEntity_.currentTestCase.id;
  private static final int __ID_testSets = OperationConfigurationDetailsEntity_.testSets.id;
  private static final int __ID_isFoldableTestNeeded = OperationConfigurationDetailsEntity_.isFoldableTestNeeded.id;
  private static final int __ID_waitForFoldingStateChange = OperationConfigurationDetailsEntity_.waitForFoldingStateChange.id;
  private static final int __ID_startedDisplayFinished = OperationConfigurationDetailsEntity_.startedDisplayFinished.id;
  private static final int __ID_foldableTotalProgress = OperationConfigurationDetailsEntity_.foldableTotalProgress.id;
  private static final int __ID_startedFoldState = OperationConfigurationDetailsEntity_.startedFoldState.id;
  private static final int __ID_rerunUsed = OperationConfigurationDetailsEntity_.rerunUsed.id;
  private static final int __ID_firstOpenedActivityName = OperationConfigurationDetailsEntity_.firstOpenedActivityName.id;
  private static final int __ID_configurationId = OperationConfigurationDetailsEntity_.configurationId.id;
  private static final int __ID_firstDisplayTestSetStatusId = OperationConfigurationDetailsEntity_.firstDisplayTestSetStatusId.id;
  private static final int __ID_firstLayoutInfoId = OperationConfigurationDetailsEntity_.firstLayoutInfoId.id;
  private static final int __ID_secondLayoutInfoId = OperationConfigurationDetailsEntity_.secondLayoutInfoId.id;

  /**
   * Passing __INSTANCE tells the base cursor which entity type and property layout this cursor
   * writes.
   */
  public OperationConfigurationDetailsEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, OperationConfigurationDetailsEntity_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(OperationConfigurationDetailsEntity entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * The relation targets are stored first, so that the getTargetId calls further down return real
   * ids rather than ids of unsaved objects.
   */
  @Override
  public long put(OperationConfigurationDetailsEntity entity) {
    ToOne<OperationConfigurationEntity> configuration = entity.configuration;
    // A target that is set but not yet stored is put through a cursor for its own entity type. The
    // finally block closes that cursor even if the put throws.
    if (configuration != null && configuration.internalRequiresPutTarget()) {
      Cursor<OperationConfigurationEntity> targetCursor = getRelationTargetCursor(OperationConfigurationEntity.class);
      try {
        configuration.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    ToOne<TestSetStatusEntity> firstDisplayTestSetStatus = entity.firstDisplayTestSetStatus;
    if (firstDisplayTestSetStatus != null && firstDisplayTestSetStatus.internalRequiresPutTarget()) {
      Cursor<TestSetStatusEntity> targetCursor = getRelationTargetCursor(TestSetStatusEntity.class);
      try {
        firstDisplayTestSetStatus.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    ToOne<LayoutInfoEntity> firstLayoutInfo = entity.firstLayoutInfo;
    if (firstLayoutInfo != null && firstLayoutInfo.internalRequiresPutTarget()) {
      Cursor<LayoutInfoEntity> targetCursor = getRelationTargetCursor(LayoutInfoEntity.class);
      try {
        firstLayoutInfo.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    ToOne<LayoutInfoEntity> secondLayoutInfo = entity.secondLayoutInfo;
    if (secondLayoutInfo != null && secondLayoutInfo.internalRequiresPutTarget()) {
      Cursor<LayoutInfoEntity> targetCursor = getRelationTargetCursor(LayoutInfoEntity.class);
      try {
        secondLayoutInfo.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }

    // A null value maps to property id 0, so the collect call skips the slot and writes nothing
    // for it. For example, a null uuid gives __id7 = 0, which is passed with a null value.
    String uuid = entity.getUuid();
    int __id7;
    if (uuid != null) {
      __id7 = __ID_uuid;
    } else {
      __id7 = 0;
    }
    ArrayList<Integer> testSetQueue = entity.getTestSetQueue();
    int __id15;
    if (testSetQueue != null) {
      __id15 = __ID_testSetQueue;
    } else {
      __id15 = 0;
    }
    ArrayList<Integer> selectedTestCasesQueue = entity.getSelectedTestCasesQueue();
    int __id17;
    if (selectedTestCasesQueue != null) {
      __id17 = __ID_selectedTestCasesQueue;
    } else {
      __id17 = 0;
    }
    ArrayList<Integer> groupTestCases = entity.getGroupTestCases();
    int __id19;
    if (groupTestCases != null) {
      __id19 = __ID_groupTestCases;
    } else {
      __id19 = 0;
    }
    // The first call passes key 0 and flag 1, which opens the put sequence. It carries the
    // variable-size values: uuid and the three converted lists. The id checks keep null lists away
    // from the converters.
    collect400000(this.cursor, 0, 1, __id7, uuid, __id15, __id15 != 0 ? testSetQueueConverter.convertToDatabaseValue(testSetQueue) : null, __id17, __id17 != 0 ? selectedTestCasesQueueConverter.convertToDatabaseValue(selectedTestCasesQueue) : null, __id19, __id19 != 0 ? groupTestCasesConverter.convertToDatabaseValue(groupTestCases) : null);
    ArrayList<Integer> testSets = entity.getTestSets();
    int __id16;
    if (testSets != null) {
      __id16 = __ID_testSets;
    } else {
      __id16 = 0;
    }
    String firstOpenedActivityName = entity.getFirstOpenedActivityName();
    int __id20;
    if (firstOpenedActivityName != null) {
      __id20 = __ID_firstOpenedActivityName;
    } else {
      __id20 = 0;
    }
    // The boxed Integers may be null. In that case their id is 0 and the placeholder value 0 that
    // is passed is ignored.
    Integer currentTestSet = entity.getCurrentTestSet();
    int __id13;
    if (currentTestSet != null) {
      __id13 = __ID_currentTestSet;
    } else {
      __id13 = 0;
    }
    Integer currentTestCase = entity.getCurrentTestCase();
    int __id14;
    if (currentTestCase != null) {
      __id14 = __ID_currentTestCase;
    } else {
      __id14 = 0;
    }
    // The second call carries testSets, the activity name, three relation target ids, type, the
    // current test set and test case, and the foldable progress.
    collect313311(this.cursor, 0, 0, __id16, __id16 != 0 ? testSetsConverter.convertToDatabaseValue(testSets) : null, __id20, firstOpenedActivityName, 0, null, 0, null, __ID_configurationId, entity.configuration.getTargetId(), __ID_firstDisplayTestSetStatusId, entity.firstDisplayTestSetStatus.getTargetId(), __ID_firstLayoutInfoId, entity.firstLayoutInfo.getTargetId(), __ID_type, entity.getType(), __id13, __id13 != 0 ? currentTestSet.intValue() : 0, __id14, __id14 != 0 ? currentTestCase.intValue() : 0, __ID_foldableTotalProgress, entity.getFoldableTotalProgress(), 0, 0);
    // The third call fills the remaining numeric slots. Each boolean is written as 1 or 0, so a
    // true isRunning becomes 1.
    collect313311(this.cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_secondLayoutInfoId, entity.secondLayoutInfo.getTargetId(), __ID_startedFoldState, entity.getStartedFoldState(), __ID_isRunning, entity.isRunning() ? 1 : 0, __ID_allTestSetsDone, entity.getAllTestSetsDone() ? 1 : 0, __ID_isFoldableTestNeeded, entity.isFoldableTestNeeded() ? 1 : 0, __ID_waitForFoldingStateChange, entity.getWaitForFoldingStateChange() ? 1 : 0, 0, 0, 0, 0);
    // The closing call passes the entity's current database id as the key and flag 2, which
    // completes the put. An id of 0 asks the store to assign a new id, and the assigned or
    // existing id is returned.
    long insertedId = collect004000(this.cursor, entity.getDatabaseId(), 2, __ID_startedDisplayFinished, entity.getStartedDisplayFinished() ? 1 : 0, __ID_rerunUsed, entity.getRerunUsed() ? 1 : 0, 0, 0, 0, 0);
    // Writing the id back means a later put of the same object updates this row instead of
    // inserting a new one.
    entity.setDatabaseId(insertedId);
    attachEntity(entity);
    // The to-many lists are applied only after the owning id is known, because their links point
    // at this entity's id.
    checkApplyToManyToDb(entity.items, ConfigItemEntity.class);
    checkApplyToManyToDb(entity.gradingItems, GradingItemConfigNewEntity.class);
    checkApplyToManyToDb(entity.testSetOptions, TestSetOptionsEntity.class);
    checkApplyToManyToDb(entity.checks, CheckConfigEntity.class);
    checkApplyToManyToDb(entity.savedDisplayTestCasesStatus, TestCaseStatusEntity.class);
    return insertedId;
  }

  // Binds the entity to this store so its relations can be resolved lazily.
  private void attachEntity(OperationConfigurationDetailsEntity entity) {
    // put calls this after setDatabaseId, so the entity holds both its id and its store when the
    // to-many lists are applied next.
    entity.__boxStore = boxStoreForEntities;
  }
}
