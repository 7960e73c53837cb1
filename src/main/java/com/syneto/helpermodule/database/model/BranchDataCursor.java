/*
 * Stores BranchData objects in an ObjectBox database. put reads each getter and gives every null
 * string a property id of 0 so the store skips it. It sends the eight strings in two chunks of
 * four, then a closing chunk with the int qr and the boolean clickedBranchLink. The id returned by
 * that last chunk is written back onto the object. Property ids come from BranchData_, whose
 * cursor factory builds this cursor for a transaction.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class BranchDataCursor extends Cursor<BranchData> {
    private static final BranchData_.BranchDataIdGetter ID_GETTER = BranchData_.__ID_GETTER;
    /**
     * Property ids are read once from BranchData_ and must stay equal to the ids declared there;
     * for example qr is 2 and key is 10.
     */
    private static final int __ID_clickedBranchLink = BranchData_.clickedBranchLink.id;
    private static final int __ID_qr = BranchData_.qr.id;
    private static final int __ID_siteId = BranchData_.siteId.id;
    private static final int __ID_referringLink = BranchData_.referringLink.id;
    private static final int __ID_contentUrl = BranchData_.contentUrl.id;
    private static final int __ID_contentId = BranchData_.contentId.id;
    private static final int __ID_contentKey = BranchData_.contentKey.id;
    private static final int __ID_roomId = BranchData_.roomId.id;
    private static final int __ID_sessionId = BranchData_.sessionId.id;
    private static final int __ID_key = BranchData_.key.id;

    public BranchDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BranchData_.__INSTANCE, boxStore);
    }

    /**
     * Delegates to the shared id getter, which simply returns the object's databaseId.
     */
    public long getId(BranchData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection unchecked
     */
    public long put(BranchData entity) {
        // A null value pairs with id 0; a set value pairs with the property's real id.
        String siteId = entity.getSiteId();
        int __id3 = siteId != null ? __ID_siteId : 0;
        String referringLink = entity.getReferringLink();
        int __id4 = referringLink != null ? __ID_referringLink : 0;
        String contentUrl = entity.getContentUrl();
        int __id5 = contentUrl != null ? __ID_contentUrl : 0;
        String contentId = entity.getContentId();
        int __id6 = contentId != null ? __ID_contentId : 0;
        // Flag 1 opens a multi-part put, and key 0 is passed because only the closing chunk
        // carries the id. A null siteId, for instance, travels as id 0 with a null value and is
        // not written.
        collect400000(cursor, 0, 1, __id3, siteId, __id4, referringLink, __id5, contentUrl, __id6, contentId);
        String contentKey = entity.getContentKey();
        int __id7 = contentKey != null ? __ID_contentKey : 0;
        String roomId = entity.getRoomId();
        int __id8 = roomId != null ? __ID_roomId : 0;
        String sessionId = entity.getSessionId();
        int __id9 = sessionId != null ? __ID_sessionId : 0;
        String key = entity.getKey();
        int __id10 = key != null ? __ID_key : 0;
        // Flag 0 marks a middle chunk, so these four strings join the same pending object.
        collect400000(cursor, 0, 0, __id7, contentKey, __id8, roomId, __id9, sessionId, __id10, key);
        // Flag 2 completes the object. A databaseId of 0 asks the store for a new id, and any
        // other value overwrites that record. clickedBranchLink goes into a long slot as 1 or 0,
        // and the trailing zeros fill slots this entity does not use.
        long __assignedId = collect004000(cursor, entity.getDatabaseId(), 2, __ID_qr, entity.getQr(), __ID_clickedBranchLink, entity.getClickedBranchLink() ? 1 : 0, 0, 0, 0, 0);
        // Storing the assigned id back means a second put of the same object updates it instead of
        // inserting a copy.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    /**
     * Returned by BranchData_.__CURSOR_FACTORY so the store can open a BranchDataCursor on a
     * transaction's native cursor handle.
     */
    static final class Factory implements CursorFactory<BranchData> {
        public Cursor<BranchData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new BranchDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
