/*
 * Writes SiteGroupDataEntity objects into the store: put packs the non-null strings and the type
 * into one native collect call keyed by the current databaseId, then copies the id the store
 * returns back into the object. The Factory builds one cursor per transaction, and the property
 * ids and id getter come from SiteGroupDataEntity_.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SiteGroupDataEntityCursor extends Cursor<SiteGroupDataEntity> {

    static final class Factory implements CursorFactory<SiteGroupDataEntity> {

        @Override
        public Cursor<SiteGroupDataEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new SiteGroupDataEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final SiteGroupDataEntity_.SiteGroupDataEntityIdGetter ID_GETTER = SiteGroupDataEntity_.__ID_GETTER;

    /**
     * Property ids are cached once from the descriptor instead of being looked up on every put.
     */
    private final static int __ID_groupUid = SiteGroupDataEntity_.groupUid.id;
    private final static int __ID_type = SiteGroupDataEntity_.type.id;
    private final static int __ID_name = SiteGroupDataEntity_.name.id;

    public SiteGroupDataEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SiteGroupDataEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(SiteGroupDataEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(SiteGroupDataEntity entity) {
        String groupUid = entity.getGroupUid();
        // A null string is sent with property id 0, which leaves that slot unused; a null groupUid
        // goes as (0, null).
        int __id1 = groupUid != null ? __ID_groupUid : 0;
        String name = entity.getName();
        int __id3 = name != null ? __ID_name : 0;

        // The int type travels in a long slot; the trailing zero pairs fill slots this entity has
        // no value for.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, groupUid, __id3, name, 0, null, 0, null, __ID_type, entity.getType(), 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Written back so that a later put of the same object updates its row instead of adding a
        // new one.
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }
}
