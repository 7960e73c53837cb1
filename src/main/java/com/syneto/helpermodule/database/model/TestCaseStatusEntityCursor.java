/*
 * Writes TestCaseStatusEntity objects into ObjectBox, together with their relations. put first
 * stores any pending to-one targets (options and extraInfo) so that their ids are known. It then
 * writes the entity's fields over two collect calls, stores the assigned id, attaches the store to
 * the entity, and finally applies pending changes to the issues, solutions and data to-many lists.
 * Property ids come from TestCaseStatusEntity_, whose factory creates this cursor.
 */
package com.syneto.helpermodule.database.model;

import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor 為取得 com.syneto.helpermodule.database.model.TestCaseStatusEntity entities 的子類別，
 * 並封裝對應的 ID property getter。
 */
public final class TestCaseStatusEntityCursor extends Cursor<TestCaseStatusEntity> {
    private final static TestCaseStatusEntity_.TestCaseStatusEntityIdGetter ID_GETTER = TestCaseStatusEntity_.__ID_GETTER;

    /**
     * There are thirteen ids here, one for each written field; databaseId is handled separately as
     * the object id. Each is read from TestCaseStatusEntity_ when the class loads.
     */
    private final static int __ID_caseId = TestCaseStatusEntity_.caseId.id;
    private final static int __ID_timestamp = TestCaseStatusEntity_.timestamp.id;
    private final static int __ID_status = TestCaseStatusEntity_.status.id;
    private final static int __ID_optionsId = TestCaseStatusEntity_.optionsId.id;
    private final static int __ID_resultMessage = TestCaseStatusEntity_.resultMessage.id;
    private final static int __ID_estimatedDuration = TestCaseStatusEntity_.estimatedDuration.id;
    private final static int __ID_progress = TestCaseStatusEntity_.progress.id;
    private final static int __ID_elapsedTime = TestCaseStatusEntity_.elapsedTime.id;
    private final static int __ID_errorCodeValue = TestCaseStatusEntity_.errorCodeValue.id;
    private final static int __ID_errorMessage = TestCaseStatusEntity_.errorMessage.id;
    private final static int __ID_stopOnFailure = TestCaseStatusEntity_.stopOnFailure.id;
    private final static int __ID_resultSourceValue = TestCaseStatusEntity_.resultSourceValue.id;
    private final static int __ID_extraInfoId = TestCaseStatusEntity_.extraInfoId.id;

    public TestCaseStatusEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestCaseStatusEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestCaseStatusEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * ObjectBox 中儲存 entities 的方法。
     * 先以 collect313311() 寫入字串、關聯 id 與部分整數屬性，
     * 再以 collect004000() 寫入其餘屬性並取得資料庫 id:
     * 屬性: timestamp, resultMessage, errorMessage
     * 屬性: optionsId, extraInfoId, caseId, status, errorCodeValue, resultSourceValue
     * 屬性: estimatedDuration, progress, elapsedTime, stopOnFailure
     * 
     * @param entity 要儲存實際的測試案例狀態
     */
    @SuppressWarnings("unchecked")
    @Override
    public long put(TestCaseStatusEntity entity) {
		/** 儲存此 entity 前，
		 ** 若 to-one 關聯的目標尚需儲存，先儲存目標以取得其 id。
		 **/
		ToOne<OptionsEntity> optionsToOne = entity.options;
        // A null ToOne, or one whose target needs no put, is skipped. The target cursor is closed
        // in finally, so it is released even when the target put throws.
        if (optionsToOne != null && optionsToOne.internalRequiresPutTarget()) {
            Cursor<OptionsEntity> targetCursor = getRelationTargetCursor(OptionsEntity.class);
            try {
                optionsToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
		// Like the options block, this has to run before the collect calls, because
		// extraInfo.getTargetId() is read there and must already hold the target's id.
		ToOne<ExtraInfoEntity> extraInfoToOne = entity.extraInfo;
        if (extraInfoToOne != null && extraInfoToOne.internalRequiresPutTarget()) {
            Cursor<ExtraInfoEntity> targetCursor = getRelationTargetCursor(ExtraInfoEntity.class);
            try {
                extraInfoToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String timestamp = entity.getTimestamp();
        // A null string gets property id 0 and is not written.
        int __id1 = timestamp != null ? __ID_timestamp : 0;
        String resultMessage = entity.getResultMessage();
        int __id2 = resultMessage != null ? __ID_resultMessage : 0;
        String errorMessage = entity.getErrorMessage();
        int __id3 = errorMessage != null ? __ID_errorMessage : 0;

        // This is the first call of a two-step put, with flag 1 and a placeholder id of 0L; its
        // return value is ignored. It carries the three strings, the two relation target ids and
        // four int fields. The fourth string slot and the float and double slots are unused and
        // carry id 0.
        collect313311(cursor, 0L, 1, __id1, timestamp, __id2, resultMessage,
                __id3, errorMessage, 0, null, __ID_optionsId, entity.options.getTargetId(),
                __ID_extraInfoId, entity.extraInfo.getTargetId(), __ID_caseId, entity.getCaseId(),
                __ID_status, entity.getStatus(), __ID_errorCodeValue, entity.getErrorCodeValue(),
                __ID_resultSourceValue, entity.getResultSourceValue(), 0, 0.0F, 0, 0.0);
        // This is the completing call, with flag 2. It passes the entity's own databaseId and the
        // four remaining fields. stopOnFailure is stored as a long, for example true becomes 1L.
        // Only this call's return value is taken as the assigned id.
        long __assignedId = collect004000(cursor, entity.getDatabaseId(), 2,
                __ID_estimatedDuration, entity.getEstimatedDuration(),
                __ID_progress, entity.getProgress(),
                __ID_elapsedTime, entity.getElapsedTime(),
                __ID_stopOnFailure, entity.getStopOnFailure() ? 1L : 0L);
        entity.setDatabaseId(__assignedId);

        // attachEntity and the three to-many updates run only after setDatabaseId. Linking list
        // entries to this entity depends on its id, and the entity's relation fields reach the
        // store through __boxStore.
        attachEntity(entity);
		/**
		 ** 將 to-many 關聯的變更套用到資料庫。
		 */
        checkApplyToManyToDb(entity.issues, TestCaseIssueDataEntity.class);
        checkApplyToManyToDb(entity.solutions, TestCaseSolutionEntity.class);
        checkApplyToManyToDb(entity.data, TestCaseDataEntity.class);
        // The id returned here is the one from the completing collect call.
        return __assignedId;
    }

    private void attachEntity(TestCaseStatusEntity entity) {
        // boxStoreForEntities is inherited from the Cursor base class. Assigning it links this
        // entity to the store the cursor belongs to.
        entity.__boxStore = boxStoreForEntities;
    }
    /**
     * 建立 TestCaseStatusEntityCursor 物件的工廠。
     */
    static final class Factory implements CursorFactory<TestCaseStatusEntity> {
        @Override
        public Cursor<TestCaseStatusEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TestCaseStatusEntityCursor(tx, cursor, boxStore);
        }
    }
}
