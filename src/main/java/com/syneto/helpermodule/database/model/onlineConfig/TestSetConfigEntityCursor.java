/*
 * Writes TestSetConfigEntity objects: put stores a pending TestSetOptionsEntity target first, then
 * writes the int id and the target's id in one collect call. It sets the returned key on the
 * object and attaches the store. It follows the same steps as TestCaseConfigEntityCursor but links
 * to TestSetOptionsEntity.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class TestSetConfigEntityCursor extends Cursor<TestSetConfigEntity> {

    static final class Factory implements CursorFactory<TestSetConfigEntity> {

        @Override
        public Cursor<TestSetConfigEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TestSetConfigEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final TestSetConfigEntity_.TestSetConfigEntityIdGetter ID_GETTER = TestSetConfigEntity_.__ID_GETTER;

    /**
     * Property ids are read once from TestSetConfigEntity_: id has property id 1 and optionsId has
     * 3.
     */
    private final static int __ID_id = TestSetConfigEntity_.id.id;
    private final static int __ID_optionsId = TestSetConfigEntity_.optionsId.id;


    public TestSetConfigEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestSetConfigEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestSetConfigEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TestSetConfigEntity entity) {
        ToOne<TestSetOptionsEntity> options = entity.options;
        // The target must be stored before this row so that getTargetId() below returns its new
        // id; the finally always closes the target cursor.
        if (options != null && options.internalRequiresPutTarget()) {
            Cursor<TestSetOptionsEntity> targetCursor = getRelationTargetCursor(TestSetOptionsEntity.class);
            try {
                options.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }


        // The key argument is the current databaseId; the id that comes back is the one the store
        // settled on for this row.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, __ID_optionsId, entity.options.getTargetId(), __ID_id, entity.getId(),
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.setDatabaseId(__assignedId);
        // Gives the object the store, so its options link can fetch the target later.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(TestSetConfigEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
