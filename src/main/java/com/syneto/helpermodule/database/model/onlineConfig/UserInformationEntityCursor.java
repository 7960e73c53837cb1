/*
 * Writes UserInformationEntity objects, five optional strings plus a databaseId key, into the
 * ObjectBox store. put sends the first four strings in a collect call that opens the write. It
 * then sends the fifth in a wider collect call that completes it against the entity's key, and
 * stores the returned key back on the entity.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for entity "UserInformationEntity". Do not touch.
 */
public final class UserInformationEntityCursor extends Cursor<UserInformationEntity> {
    private static final UserInformationEntity_.UserInformationEntityIdGetter ID_GETTER = UserInformationEntity_.__ID_GETTER;

    /**
     * Model id of the entity's string column named id, which is separate from its long databaseId
     * key.
     */
    private static final int __ID_id = UserInformationEntity_.id.id;
    private static final int __ID_name = UserInformationEntity_.name.id;
    private static final int __ID_userId = UserInformationEntity_.userId.id;
    private static final int __ID_originalUserId = UserInformationEntity_.originalUserId.id;
    private static final int __ID_clientId = UserInformationEntity_.clientId.id;

    public UserInformationEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInformationEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(UserInformationEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The new entity ID.
     */
    @Override
    public long put(UserInformationEntity entity) {
        // Here id is the entity's string field, not its key; the key is read from getDatabaseId in
        // the completing call.
        String id = entity.getId();
        // Id 0 marks a null string's slot empty, so that value is skipped rather than written.
        int __id1 = id != null ? __ID_id : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String userId = entity.getUserId();
        int __id3 = userId != null ? __ID_userId : 0;
        String originalUserId = entity.getOriginalUserId();
        int __id4 = originalUserId != null ? __ID_originalUserId : 0;
        String clientId = entity.getClientId();
        int __id5 = clientId != null ? __ID_clientId : 0;

        // Opens the write with a key of 0 and PUT_FLAG_FIRST. Its return value is ignored, and it
        // has to run before the completing call.
        collect400000(
                this.cursor, 0, PUT_FLAG_FIRST,
                __id1, id, __id2, name, __id3, userId, __id4,
                originalUserId
        );
        // Completes the write: only clientId carries data, and every other pair has id 0 and so
        // writes nothing. The result is the stored key.
        long id5 = collect313311(
                this.cursor, entity.getDatabaseId(), PUT_FLAG_COMPLETE,
                __id5, clientId, 0, null, 0, null, 0, null,
                0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0
        );
        // Written back so a later put of this object updates the same row.
        entity.setDatabaseId(id5);
        return id5;
    }

    static final class Factory implements CursorFactory<UserInformationEntity> {
        @Override
        public Cursor<UserInformationEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserInformationEntityCursor(tx, cursor, boxStore);
        }
    }
}
