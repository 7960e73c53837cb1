/*
 * Writes TestSetItemRowEntity objects into ObjectBox over two collect calls. The first carries the
 * two strings and six integer fields. The second carries displayProgress and the entity's id, and
 * returns the assigned id, which is set back on the entity. Property ids come from the static
 * metadata in TestSetItemRowEntity_, and the nested factory creates this cursor.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor 為取得 com.syneto.helpermodule.database.model.TestSetItemRowEntity entities 的子類別，
 * 並封裝對應的 ID property getter。
*/
public final class TestSetItemRowEntityCursor extends Cursor<TestSetItemRowEntity> {
    private final static TestSetItemRowEntity_.TestSetItemRowEntityIdGetter ID_GETTER = TestSetItemRowEntity_.__ID_GETTER;

    /**
     * Each id is read from TestSetItemRowEntity_ when the class loads. put pairs every field value
     * with its id in the collect calls.
     */
    private final static int __ID_displayProgress = TestSetItemRowEntity_.displayProgress.id;
    private final static int __ID_testName = TestSetItemRowEntity_.testName.id;
    private final static int __ID_testIconResourceID = TestSetItemRowEntity_.testIconResourceID.id;
    private final static int __ID_resultIconResourceID = TestSetItemRowEntity_.resultIconResourceID.id;
    private final static int __ID_resultMessage = TestSetItemRowEntity_.resultMessage.id;
    private final static int __ID_testCaseId = TestSetItemRowEntity_.testCaseId.id;
    private final static int __ID_testSetId = TestSetItemRowEntity_.testSetId.id;
    private final static int __ID_testSetResultId = TestSetItemRowEntity_.testSetResultId.id;
    private final static int __ID_testCaseResultId = TestSetItemRowEntity_.testCaseResultId.id;

    public TestSetItemRowEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestSetItemRowEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestSetItemRowEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * ObjectBox 中儲存 entities 的方法。
     * 先以 collect313311() 寫入字串與數值屬性，再以 collect004000() 寫入 displayProgress 並取得資料庫 id。
     * null 的屬性以 id 0 略過:
     * 屬性: testName, resultMessage
     * 屬性: testSetId, testCaseId
     * 屬性: testIconResourceID, resultIconResourceID, testSetResultId, testCaseResultId
     * 
     * @param entity 儲存測試案例資料項的列
     */
    @Override
    public long put(TestSetItemRowEntity entity) {
        String name = entity.getTestName();
        int __id1 = name != null ? __ID_testName : 0;
        String resultMessage = entity.getResultMessage();
        int __id2 = resultMessage != null ? __ID_resultMessage : 0;
        // testSetId and testCaseId are boxed Integer values and may be null. Like the strings,
        // each gets property id 0 when null, so that slot is skipped.
        Integer testSetId = entity.getTestSetId();
        int __id3 = testSetId != null ? __ID_testSetId : 0;
        Integer testCaseId = entity.getTestCaseId();
        int __id4 = testCaseId != null ? __ID_testCaseId : 0;

        // This is the first call, with flag 1 and placeholder id 0L; its result is ignored. The
        // __id3 != 0 ? testSetId : 0 guard unboxes the value only when it is present. If
        // getTestSetId() returns null, __id3 is 0 and the literal 0 is passed. Passing testSetId
        // directly would throw a NullPointerException on unboxing. testCaseId is guarded the same
        // way through __id4.
        collect313311(cursor, 0L, 1, __id1, name, __id2,
                resultMessage, 0, null, 0, null, __ID_testIconResourceID, entity.getTestIconResourceID(), 
                __ID_resultIconResourceID, entity.getResultIconResourceID(), __id3, __id3 != 0 ? testSetId : 0,
                __id4, __id4 != 0 ? testCaseId : 0, __ID_testSetResultId, entity.getTestSetResultId(),
                __ID_testCaseResultId, entity.getTestCaseResultId(), 0, 0.0F, 0, 0.0);

        // This is the completing call, with flag 2. It passes the entity's databaseId and stores
        // displayProgress as a long, for example true becomes 1L. The other three long slots carry
        // id 0 and are skipped. Its return value is the assigned id.
        long __assignedId = collect004000(cursor, entity.getDatabaseId(), 2, __ID_displayProgress, entity.getDisplayProgress() ? 1L : 0L, 0, 0L, 0, 0L, 0, 0L);
        // Storing the returned id on the entity means a later put of the same object updates its
        // row instead of inserting a new one.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }
    /**
     * 建立 TestSetItemRowEntityCursor 物件的工廠。
     */
    static final class Factory implements CursorFactory<TestSetItemRowEntity> {
        @Override
        public Cursor<TestSetItemRowEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TestSetItemRowEntityCursor(tx, cursor, boxStore);
        }
    }
}
