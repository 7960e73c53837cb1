/*
 * Writes TestCaseItemRowEntity records through ObjectBox. Its seven numeric values do not fit the
 * six long and int slots of collect313311, so put makes two calls. collect313311 opens the record
 * with the strings and six numbers. collect004000 then adds displayProgress, completes the record
 * and returns the assigned id, which is copied back onto the entity.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TestCaseItemRowEntityCursor extends Cursor<TestCaseItemRowEntity> {

    private final static TestCaseItemRowEntity_.TestCaseItemRowEntityIdGetter ID_GETTER = TestCaseItemRowEntity_.__ID_GETTER;

    /**
     * These property ids come from TestCaseItemRowEntity_ and are used as slot ids in both collect
     * calls.
     */
    private final static int __ID_displayProgress = TestCaseItemRowEntity_.displayProgress.id;
    private final static int __ID_testIconResourceID = TestCaseItemRowEntity_.testIconResourceID.id;
    private final static int __ID_resultIconResourceID = TestCaseItemRowEntity_.resultIconResourceID.id;
    private final static int __ID_testName = TestCaseItemRowEntity_.testName.id;
    private final static int __ID_testSetId = TestCaseItemRowEntity_.testSetId.id;
    private final static int __ID_testCaseId = TestCaseItemRowEntity_.testCaseId.id;
    private final static int __ID_testSetResultId = TestCaseItemRowEntity_.testSetResultId.id;
    private final static int __ID_testCaseResultId = TestCaseItemRowEntity_.testCaseResultId.id;
    private final static int __ID_resultMessage = TestCaseItemRowEntity_.resultMessage.id;

    static final class Factory implements CursorFactory<TestCaseItemRowEntity> {
        @Override
        public Cursor<TestCaseItemRowEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TestCaseItemRowEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    @Override
    public long getId(TestCaseItemRowEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public TestCaseItemRowEntityCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, TestCaseItemRowEntity_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long put(TestCaseItemRowEntity entity) {
        String testName = entity.getTestName();
        int __id1 = testName != null ? __ID_testName : 0;
        String resultMessage = entity.getResultMessage();
        int __id2 = resultMessage != null ? __ID_resultMessage : 0;
        // testSetId is a nullable Integer. A null value gets id 0, and the value expression below
        // avoids unboxing it; for example, null yields the slot pair (0, 0), and nothing is
        // written for testSetId.
        Integer testSetId = entity.getTestSetId();
        int __id5 = testSetId != null ? __ID_testSetId : 0;
        Integer testCaseId = entity.getTestCaseId();
        int __id6 = testCaseId != null ? __ID_testCaseId : 0;

        // Key 0 with only PUT_FLAG_FIRST starts the record without finishing it, so the second
        // call must follow within the same put.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id1, testName, __id2, resultMessage, 0, null,
                0, null,
                __ID_testIconResourceID, entity.getTestIconResourceID(),
                __ID_resultIconResourceID, entity.getResultIconResourceID(),
                __id5, __id5 != 0 ? testSetId.intValue() : 0,
                __id6, __id6 != 0 ? testCaseId.intValue() : 0,
                __ID_testSetResultId, entity.getTestSetResultId(),
                __ID_testCaseResultId, entity.getTestCaseResultId(),
                0, 0, 0, 0);

        // Completes the record under the entity's databaseId and returns the id the store
        // assigned. The boolean displayProgress is sent as 1 or 0 in a long slot.
        long __assignedId = collect004000(cursor, entity.getDatabaseId(), PUT_FLAG_COMPLETE,
                __ID_displayProgress, entity.getDisplayProgress() ? 1 : 0,
                0, 0, 0, 0,
                0, 0);

        entity.setDatabaseId(__assignedId);

        return __assignedId;
    }
}
