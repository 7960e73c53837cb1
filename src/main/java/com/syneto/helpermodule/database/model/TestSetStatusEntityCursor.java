/*
 * Writes TestSetStatusEntity objects to the database inside a transaction. The store creates one
 * instance per transaction through Factory. put turns the object's fields into one native write
 * and then stores the resulting key back on the object. Property ids are looked up once from
 * TestSetStatusEntity_ and kept in static fields.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for DB entity "TestSetStatusEntity".
 */
public final class TestSetStatusEntityCursor extends Cursor<TestSetStatusEntity> {

    static final class Factory implements CursorFactory<TestSetStatusEntity> {
        @Override
        public Cursor<TestSetStatusEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TestSetStatusEntityCursor(tx, cursor, boxStore);
        }
    }

    private static final TestSetStatusEntity_.TestSetStatusEntityIdGetter ID_GETTER = TestSetStatusEntity_.__ID_GETTER;

    /**
     * These ids are copied from the Property definitions so that each put passes plain ints
     * instead of looking up each Property again.
     */
    private static final int __ID_testSetId = TestSetStatusEntity_.testSetId.id;
    private static final int __ID_error = TestSetStatusEntity_.error.id;
    private static final int __ID_errorMessage = TestSetStatusEntity_.errorMessage.id;
    private static final int __ID_progress = TestSetStatusEntity_.progress.id;
    private static final int __ID_duration = TestSetStatusEntity_.duration.id;


    public TestSetStatusEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestSetStatusEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestSetStatusEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills any ID or relation properties of the object.
     */
    @Override
    public final long put(TestSetStatusEntity entity) {
        String errorMessage = entity.getErrorMessage();
        // A null errorMessage gets property id 0, so the write leaves that column out instead of
        // storing a value for it.
        int __id3 = errorMessage != null ? __ID_errorMessage : 0;

        // The current databaseId is the key: in ObjectBox, 0 inserts a new row with a new id, and
        // a nonzero value overwrites that row. The int fields testSetId, error and progress go
        // into the long slots and duration into an int slot, and unused slots are passed as id 0.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, errorMessage, 0, null, 0, null, 0, null,
                __ID_testSetId, entity.getTestSetId(), __ID_error, entity.getError(), __ID_progress, entity.getProgress(), __ID_duration, entity.getDuration(),
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Writing the assigned id back means a second put of the same object updates its row
        // rather than adding another.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

}
