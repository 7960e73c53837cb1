/*
 * Writes TestCaseIssueDataEntity records through ObjectBox in one native call. It then stores the
 * assigned id on the entity, attaches the store, and applies changes made to the issueData list of
 * TestCaseDataEntity.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TestCaseIssueDataEntityCursor extends Cursor<TestCaseIssueDataEntity> {

    private final static TestCaseIssueDataEntity_.TestCaseIssueDataEntityIdGetter ID_GETTER = TestCaseIssueDataEntity_.__ID_GETTER;

    private final static int __ID_issueId = TestCaseIssueDataEntity_.issueId.id;
    private final static int __ID_severity = TestCaseIssueDataEntity_.severity.id;
    private final static int __ID_description = TestCaseIssueDataEntity_.description.id;

    static final class Factory implements CursorFactory<TestCaseIssueDataEntity> {
        @Override
        public Cursor<TestCaseIssueDataEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TestCaseIssueDataEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    @Override
    public long getId(TestCaseIssueDataEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public TestCaseIssueDataEntityCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, TestCaseIssueDataEntity_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long put(TestCaseIssueDataEntity entity) {
        String description = entity.getDescription();
        // A null description gets property id 0, so that string slot is skipped and nothing is
        // written for it.
        int __id2 = description != null ? __ID_description : 0;

        // issueId and severity are ints passed in long slots. FIRST | COMPLETE makes this single
        // call write the whole record, keyed by the current databaseId.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, description, 0, null, 0, null,
                0, null,
                __ID_issueId, entity.getIssueId(),
                __ID_severity, entity.getSeverity(),
                0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);

        entity.setDatabaseId(__assignedId);
        attachEntity(entity);
        // This runs after the id is set, so the issueData changes are applied against this
        // entity's final id.
        checkApplyToManyToDb(entity.issueData, TestCaseDataEntity.class);
        return __assignedId;
    }

    private void attachEntity(TestCaseIssueDataEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
