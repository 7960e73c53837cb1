/*
 * Writes TestCaseSolutionEntity objects into ObjectBox. put reads the three string fields and
 * issueId, sends them together with the entity's id in one collect call, and writes the returned
 * id back onto the entity. Property ids come from the static metadata in TestCaseSolutionEntity_,
 * and the factory declared there creates instances of this cursor.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor 為取得 com.syneto.helpermodule.database.model.TestCaseSolutionEntity entities 的子類別，
 * 並封裝對應的 ID property getter。
 */
public final class TestCaseSolutionEntityCursor extends Cursor<TestCaseSolutionEntity> {
    private final static TestCaseSolutionEntity_.TestCaseSolutionEntityIdGetter ID_GETTER = TestCaseSolutionEntity_.__ID_GETTER;

    /**
     * These ids are read once, when the class loads, from the Property constants in
     * TestCaseSolutionEntity_. The value put passes for each field has to line up with the id
     * placed next to it.
     */
    private final static int __ID_issueId = TestCaseSolutionEntity_.issueId.id;
    private final static int __ID_description = TestCaseSolutionEntity_.description.id;
    private final static int __ID_localization = TestCaseSolutionEntity_.localization.id;
    private final static int __ID_solution = TestCaseSolutionEntity_.solution.id;

    public TestCaseSolutionEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestCaseSolutionEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestCaseSolutionEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * ObjectBox 中儲存 entities 的方法。
     * 透過單次 collect313311() 呼叫寫入所有屬性，null 的 String 屬性以 id 0 略過:
     * 屬性: description, localization, solution
     * 屬性: issueId
     * 
     * @param entity 要儲存的實際測試案例解決方案
     */
    @Override
    public long put(TestCaseSolutionEntity entity) {
        String description = entity.getDescription();
        // A property id of 0 tells the collect call to skip that slot. A null description is
        // therefore not written at all, rather than being passed as a null value. The same rule
        // applies to localization and solution.
        int __id1 = description != null ? __ID_description : 0;
        String localization = entity.getLocalization();
        int __id2 = localization != null ? __ID_localization : 0;
        String solution = entity.getSolution();
        int __id3 = solution != null ? __ID_solution : 0;

        // Flag 3 marks this as both the first and the completing call of the put, so a single call
        // writes every field. Slots this entity does not use carry id 0. When databaseId is 0, the
        // store assigns a new id.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), 3, __id1, description, 
                __id2, localization, __id3, solution, 0, null, __ID_issueId,
                entity.getIssueId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The returned id is stored on the entity, so a later put of the same object updates the
        // existing row instead of inserting a new one.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }
    /**
     * 建立 TestCaseSolutionEntityCursor 物件的工廠。
     */
    static final class Factory implements CursorFactory<TestCaseSolutionEntity> {
        @Override
        public Cursor<TestCaseSolutionEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TestCaseSolutionEntityCursor(tx, cursor, boxStore);
        }
    }
}
