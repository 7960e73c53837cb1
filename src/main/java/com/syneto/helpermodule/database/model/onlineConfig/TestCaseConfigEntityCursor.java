/*
 * Writes TestCaseConfigEntity objects: put first stores the linked OptionsEntity if the options
 * link needs it, then writes the int id and the target's id in one collect call. It then copies
 * the assigned key back and attaches the store to the object. The Factory creates one cursor per
 * transaction.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class TestCaseConfigEntityCursor extends Cursor<TestCaseConfigEntity> {

    static final class Factory implements CursorFactory<TestCaseConfigEntity> {

        @Override
        public Cursor<TestCaseConfigEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TestCaseConfigEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final TestCaseConfigEntity_.TestCaseConfigEntityIdGetter ID_GETTER = TestCaseConfigEntity_.__ID_GETTER;

    private final static int __ID_id = TestCaseConfigEntity_.id.id;
    private final static int __ID_optionsId = TestCaseConfigEntity_.optionsId.id;


    public TestCaseConfigEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestCaseConfigEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestCaseConfigEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TestCaseConfigEntity entity) {
        ToOne<OptionsEntity> options = entity.options;
        // When the linked OptionsEntity must itself be stored first, it is put through a cursor
        // for that entity so its id exists before this row records it; the finally closes that
        // cursor even if the put throws.
        if (options != null && options.internalRequiresPutTarget()) {
            Cursor<OptionsEntity> targetCursor = getRelationTargetCursor(OptionsEntity.class);
            try {
                options.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }


        // Only two long slots are used: optionsId carries the target's id and id carries getId()
        // widened to long.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, __ID_optionsId, entity.options.getTargetId(), __ID_id, entity.getId(),
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.setDatabaseId(__assignedId);
        // Setting __boxStore gives the object a route back to the store, which its options link
        // can use to load the target later.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(TestCaseConfigEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
