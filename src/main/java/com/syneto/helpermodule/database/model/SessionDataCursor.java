/*
 * Stores SessionData objects in ObjectBox with one collect call per put. Null strings are paired
 * with id 0 so they are not written, and the returned id is stored back on the object. Ids and the
 * id getter come from SessionData_.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SessionDataCursor extends Cursor<SessionData> {
    private static final SessionData_.SessionDataIdGetter ID_GETTER = SessionData_.__ID_GETTER;
    private static final int __ID_sessionId = SessionData_.sessionId.id;
    private static final int __ID_roomId = SessionData_.roomId.id;
    private static final int __ID_key = SessionData_.key.id;

    public SessionDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SessionData_.__INSTANCE, boxStore);
    }

    public long getId(SessionData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection unchecked
     */
    public long put(SessionData entity) {
        String sessionId = entity.getSessionId();
        int __id1 = sessionId != null ? __ID_sessionId : 0;
        String roomId = entity.getRoomId();
        int __id2 = roomId != null ? __ID_roomId : 0;
        String key = entity.getKey();
        int __id3 = key != null ? __ID_key : 0;
        // Flag 3 writes the object in one call. The three strings fill the three string slots, and
        // every other slot is unused. Example: a null roomId sends id 0 with null, so only
        // sessionId and key are stored. A databaseId of 0 gets a new id.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), 3, __id1, sessionId, __id2, roomId, __id3, key, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<SessionData> {
        public Cursor<SessionData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SessionDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
