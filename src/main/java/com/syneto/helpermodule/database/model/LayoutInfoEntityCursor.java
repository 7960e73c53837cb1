/*
 * Stores LayoutInfoEntity objects in ObjectBox in two chunks. The first chunk carries four
 * nullable strings; the second carries a nullable Boolean and the id. Null values are passed with
 * property id 0 so they are skipped. The id assigned by the store is written back onto the entity,
 * and property ids come from LayoutInfoEntity_.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class LayoutInfoEntityCursor extends Cursor<LayoutInfoEntity> {
    private static final LayoutInfoEntity_.LayoutInfoEntityIdGetter ID_GETTER = LayoutInfoEntity_.__ID_GETTER;
    private static final int __ID_screenResolution = LayoutInfoEntity_.screenResolution.id;
    private static final int __ID_state = LayoutInfoEntity_.state.id;
    private static final int __ID_orientation = LayoutInfoEntity_.orientation.id;
    private static final int __ID_occlusionType = LayoutInfoEntity_.occlusionType.id;
    private static final int __ID_isSeparating = LayoutInfoEntity_.isSeparating.id;

    public LayoutInfoEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LayoutInfoEntity_.__INSTANCE, boxStore);
    }

    public long getId(LayoutInfoEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection unchecked
     */
    public long put(LayoutInfoEntity entity) {
        String screenResolution = entity.getScreenResolution();
        int __id1 = screenResolution != null ? __ID_screenResolution : 0;
        String state = entity.getState();
        int __id2 = state != null ? __ID_state : 0;
        String orientation = entity.getOrientation();
        int __id3 = orientation != null ? __ID_orientation : 0;
        String occlusionType = entity.getOcclusionType();
        int __id4 = occlusionType != null ? __ID_occlusionType : 0;
        // Flag 1 starts the put with key 0, because the id is only supplied in the closing call.
        collect400000(cursor, 0, 1, __id1, screenResolution, __id2, state, __id3, orientation, __id4, occlusionType);
        // A boxed Boolean, so null must be checked before it is unboxed.
        Boolean isSeparating = entity.isSeparating();
        int __id5 = isSeparating != null ? __ID_isSeparating : 0;
        // The id check runs first, so a null is never unboxed: null sends id 0 and value 0, TRUE
        // sends id 5 and value 1, and FALSE sends id 5 and value 0. Flag 2 completes the object,
        // and a databaseId of 0 requests a new id.
        long __assignedId = collect004000(cursor, entity.getDatabaseId(), 2, __id5, __id5 != 0 && isSeparating ? 1 : 0, 0, 0, 0, 0, 0, 0);
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<LayoutInfoEntity> {
        public Cursor<LayoutInfoEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LayoutInfoEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
