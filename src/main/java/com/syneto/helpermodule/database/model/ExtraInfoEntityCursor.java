/*
 * Stores ExtraInfoEntity objects in ObjectBox with one collect call per put, then writes the
 * assigned id back onto the object. Property ids and the shared id getter come from
 * ExtraInfoEntity_.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ExtraInfoEntityCursor extends Cursor<ExtraInfoEntity> {
    private static final ExtraInfoEntity_.ExtraInfoEntityIdGetter ID_GETTER = ExtraInfoEntity_.__ID_GETTER;
    private static final int __ID_batteryPerformancePercentage = ExtraInfoEntity_.batteryPerformancePercentage.id;
    private static final int __ID_showGraph = ExtraInfoEntity_.showGraph.id;

    public ExtraInfoEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExtraInfoEntity_.__INSTANCE, boxStore);
    }

    public long getId(ExtraInfoEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection unchecked
     */
    public long put(ExtraInfoEntity entity) {
        // Flag 3 sends the whole object in one call. The string and byte slots are empty,
        // showGraph goes into the first long slot as 1 or 0, and batteryPerformancePercentage goes
        // into the float slot. A databaseId of 0 gets a new id; otherwise that record is replaced.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), 3, 0, null, 0, null, 0, null, 0, null, __ID_showGraph, entity.getShowGraph() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_batteryPerformancePercentage, entity.getBatteryPerformancePercentage(), 0, 0);
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<ExtraInfoEntity> {
        public Cursor<ExtraInfoEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ExtraInfoEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
