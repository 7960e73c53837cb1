/*
 * Writes CheckConfigEntity objects together with the OptionsEntity they point to. put first stores
 * a pending options target through a second cursor in the same transaction, so that its id exists.
 * It then writes the options target id and the int id in one native call, assigns the row key back
 * to the object and attaches the store to the object. Factory creates one cursor per transaction.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor for DB entity "CheckConfigEntity".
 */
public final class CheckConfigEntityCursor extends Cursor<CheckConfigEntity> {

    static final class Factory implements CursorFactory<CheckConfigEntity> {
        @Override
        public Cursor<CheckConfigEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CheckConfigEntityCursor(tx, cursor, boxStore);
        }
    }

    private static final CheckConfigEntity_.CheckConfigEntityIdGetter ID_GETTER = CheckConfigEntity_.__ID_GETTER;

    private static final int __ID_id = CheckConfigEntity_.id.id;
    private static final int __ID_optionsId = CheckConfigEntity_.optionsId.id;


    public CheckConfigEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CheckConfigEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CheckConfigEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills any ID or relation properties of the object.
     */
    @Override
    public final long put(CheckConfigEntity entity) {
        ToOne<OptionsEntity> options = entity.options;
        // The target is written first only when the ToOne reports that it needs storing; otherwise
        // getTargetId below would not yet have a real id to save in optionsId.
        if (options != null && options.internalRequiresPutTarget()) {
            // The try-with-resources closes the target cursor as soon as the target is stored,
            // before this entity's own write.
            try (Cursor<OptionsEntity> targetCursor = getRelationTargetCursor(OptionsEntity.class)) {
                options.internalPutTarget(targetCursor);
            }
        }

        // optionsId (a long) and the int id both go into long slots, and every slot with id 0 is
        // skipped. A databaseId of 0 makes the store insert a new row and return its key.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_optionsId, entity.options.getTargetId(), __ID_id, entity.getId(), 0, 0L, 0, 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        entity.setDatabaseId(__assignedId);
        // Setting the store on the entity is done after the write so the entity's relation can
        // resolve its target from this store when it is read later.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(CheckConfigEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }


}
