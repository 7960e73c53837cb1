/*
 * Writes ManualDeviceIdentifiersEntity objects into their ObjectBox box. put reads the three
 * string fields and the id from the entity and hands them to the native cursor in one call. It
 * then writes the id the store kept or assigned back onto the entity. The nested Factory lets the
 * box create this cursor for a transaction, and the property ids it sends come from
 * ManualDeviceIdentifiersEntity_.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for {@link ManualDeviceIdentifiersEntity}.
 */
public final class ManualDeviceIdentifiersEntityCursor extends Cursor<ManualDeviceIdentifiersEntity> {
    /**
     * Shared getter from the entity info that reads databaseId, so getId and the key passed to put
     * agree.
     */
    private static final ManualDeviceIdentifiersEntity_.ManualDeviceIdentifiersEntityIdGetter ID_GETTER = ManualDeviceIdentifiersEntity_.__ID_GETTER;

    private final static int __ID_imei = ManualDeviceIdentifiersEntity_.imei.id;
    private final static int __ID_imei2 = ManualDeviceIdentifiersEntity_.imei2.id;
    private final static int __ID_sn = ManualDeviceIdentifiersEntity_.sn.id;

    public ManualDeviceIdentifiersEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ManualDeviceIdentifiersEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ManualDeviceIdentifiersEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(ManualDeviceIdentifiersEntity entity) {
        String imei = entity.getImei();
        // A null string is sent with id 0 instead of its property id, so that slot is skipped and
        // the field is left unset rather than stored as text.
        int __id_imei = imei != null ? __ID_imei : 0;
        String imei2 = entity.getImei2();
        int __id_imei2 = imei2 != null ? __ID_imei2 : 0;
        String sn = entity.getSn();
        int __id_sn = sn != null ? __ID_sn : 0;

        // FIRST and COMPLETE together make this single call both open and finish the put. The
        // trailing zero pairs fill slots this entity does not use.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_imei, imei, __id_imei2, imei2, __id_sn, sn, 0, null, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setDatabaseId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<ManualDeviceIdentifiersEntity> {
        @Override
        public Cursor<ManualDeviceIdentifiersEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ManualDeviceIdentifiersEntityCursor(tx, cursor, boxStore);
        }
    }
}
