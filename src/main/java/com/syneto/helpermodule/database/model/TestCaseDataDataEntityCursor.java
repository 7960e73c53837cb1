/*
 * Stores TestCaseDataDataEntity objects in ObjectBox with one collect call per put. A non-null
 * JsonObject is turned into a string by JsonObjectConverter before it is written. Null values are
 * passed with property id 0 so they are skipped. The assigned id is written back onto the entity.
 */
package com.syneto.helpermodule.database.model;

import com.google.gson.JsonObject;
import com.syneto.helpermodule.database.converter.JsonObjectConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TestCaseDataDataEntityCursor extends Cursor<TestCaseDataDataEntity> {
    private static final TestCaseDataDataEntity_.TestCaseDataDataEntityIdGetter ID_GETTER = TestCaseDataDataEntity_.__ID_GETTER;
    private static final int __ID_json = TestCaseDataDataEntity_.json.id;
    private static final int __ID_string = TestCaseDataDataEntity_.string.id;

    /**
     * Each cursor has its own converter, used only by put.
     */
    private final JsonObjectConverter jsonConverter = new JsonObjectConverter();

    public TestCaseDataDataEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestCaseDataDataEntity_.__INSTANCE, boxStore);
    }

    public long getId(TestCaseDataDataEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection unchecked
     */
    public long put(TestCaseDataDataEntity entity) {
        JsonObject json = entity.getJson();
        int __id1 = json != null ? __ID_json : 0;
        String string = entity.getString();
        int __id2 = string != null ? __ID_string : 0;
        // The converter runs only when the id is non-zero, that is when json is not null; a null
        // json sends id 0 and a null value, so the converter is never called with null. The
        // converted json fills the first string slot and string fills the second. Flag 3 writes
        // the object in one call.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), 3, __id1, __id1 != 0 ? jsonConverter.convertToDatabaseValue(json) : null, __id2, string, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<TestCaseDataDataEntity> {
        public Cursor<TestCaseDataDataEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TestCaseDataDataEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
