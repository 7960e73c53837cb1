/*
 * Writes TestSetOptionsEntity objects: put sends client, testSet and sortById in one collect call,
 * sets the returned key and attaches the store. Only after that does it write pending changes of
 * the cases list of TestCaseConfigEntity. The Factory creates one cursor per transaction, and the
 * property ids come from TestSetOptionsEntity_.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TestSetOptionsEntityCursor extends Cursor<TestSetOptionsEntity> {

    static final class Factory implements CursorFactory<TestSetOptionsEntity> {

        @Override
        public Cursor<TestSetOptionsEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TestSetOptionsEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final TestSetOptionsEntity_.TestSetOptionsEntityIdGetter ID_GETTER = TestSetOptionsEntity_.__ID_GETTER;

    private final static int __ID_testSet = TestSetOptionsEntity_.testSet.id;
    private final static int __ID_sortById = TestSetOptionsEntity_.sortById.id;
    private final static int __ID_client = TestSetOptionsEntity_.client.id;


    public TestSetOptionsEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestSetOptionsEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestSetOptionsEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TestSetOptionsEntity entity) {
        String client = entity.getClient();
        // A null client is sent with property id 0, so the string slot stays unused.
        int __id3 = client != null ? __ID_client : 0;

        // testSet uses a long slot, and the boolean sortById goes into a long as 1L for true and
        // 0L for false.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, client, 0, null, 0, null, 0, null, __ID_testSet, entity.getTestSet(), __ID_sortById, entity.getSortById() ? 1L : 0L,
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.setDatabaseId(__assignedId);
        attachEntity(entity);
        // Runs after setDatabaseId because the cases links need this object's id; before it, a new
        // object would still have no assigned id.
        checkApplyToManyToDb(entity.cases, TestCaseConfigEntity.class);
        return __assignedId;
    }

    private void attachEntity(TestSetOptionsEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
