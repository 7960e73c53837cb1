/*
 * Writes TestCaseDataEntity records through ObjectBox. put first stores a pending "value" target,
 * then writes format, the target's id and type in one native call. Finally it copies the assigned
 * id back and attaches the store to the entity.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class TestCaseDataEntityCursor extends Cursor<TestCaseDataEntity> {

    private final static TestCaseDataEntity_.TestCaseDataEntityIdGetter ID_GETTER = TestCaseDataEntity_.__ID_GETTER;

    /**
     * Property ids are read once from TestCaseDataEntity_, and put passes them so the store knows
     * which property each value belongs to.
     */
    private final static int __ID_type = TestCaseDataEntity_.type.id;
    private final static int __ID_format = TestCaseDataEntity_.format.id;
    private final static int __ID_valueId = TestCaseDataEntity_.valueId.id;

    static final class Factory implements CursorFactory<TestCaseDataEntity> {
        @Override
        public Cursor<TestCaseDataEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TestCaseDataEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    @Override
    public long getId(TestCaseDataEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public TestCaseDataEntityCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, TestCaseDataEntity_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long put(TestCaseDataEntity entity) {
        // Store a pending to-one target first so its id can be written
        ToOne<TestCaseDataDataEntity> value = entity.value;
        if (value != null && value.internalRequiresPutTarget()) {
            // The target cursor is closed in the finally block even when storing the target
            // throws.
            Cursor<TestCaseDataDataEntity> targetCursor = getRelationTargetCursor(TestCaseDataDataEntity.class);
            try {
                value.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String format = entity.getFormat();
        // A property id of 0 marks the string slot as unused. For example, a null format gives
        // __id2 = 0, and no format is written.
        int __id2 = format != null ? __ID_format : 0;

        // FIRST | COMPLETE lets this single call write the whole record, keyed by the entity's
        // current databaseId. The int type travels in a long slot, and every unused slot carries
        // id 0.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, format, 0, null, 0, null,
                0, null,
                __ID_valueId, value.getTargetId(),
                __ID_type, entity.getType(),
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0);

        entity.setDatabaseId(__assignedId);
        // Gives the entity the store so its value relation can resolve after the put.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(TestCaseDataEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
