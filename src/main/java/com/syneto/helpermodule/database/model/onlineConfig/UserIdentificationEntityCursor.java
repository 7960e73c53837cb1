/*
 * Writes UserIdentificationEntity objects into the ObjectBox store. put first saves a pending
 * target of the properties to-one through that entity's own cursor. It then sends every field in
 * one native collect call that pairs each property id with its value. Finally it writes the
 * returned key back into databaseId and gives the entity this cursor's store. Property ids come
 * from UserIdentificationEntity_ and are cached in static fields at class load.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for entity "UserIdentificationEntity". Do not touch.
 */
public final class UserIdentificationEntityCursor extends Cursor<UserIdentificationEntity> {
    private static final UserIdentificationEntity_.UserIdentificationEntityIdGetter ID_GETTER = UserIdentificationEntity_.__ID_GETTER;

    /**
     * Model id of each column, read once from the descriptor; each value passed to collect travels
     * paired with one of these ids.
     */
    private static final int __ID_type = UserIdentificationEntity_.type.id;
    private static final int __ID_requestUserIdentification = UserIdentificationEntity_.requestUserIdentification.id;
    private static final int __ID_requestMarketingConsent = UserIdentificationEntity_.requestMarketingConsent.id;
    private static final int __ID_defaultCountryCode = UserIdentificationEntity_.defaultCountryCode.id;
    private static final int __ID_optionalUserIdentification = UserIdentificationEntity_.optionalUserIdentification.id;
    private static final int __ID_propertiesId = UserIdentificationEntity_.propertiesId.id;

    public UserIdentificationEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserIdentificationEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(UserIdentificationEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The new entity ID.
     */
    @Override
    public long put(UserIdentificationEntity entity) {
        ToOne<UserIdentificationPropertiesEntity> properties = entity.properties;
        // A related properties object that still has to be stored is put first, with a cursor for
        // its own entity, so its id exists before this row records it in propertiesId.
        if (properties != null && properties.internalRequiresPutTarget()) {
            Cursor<UserIdentificationPropertiesEntity> targetCursor = getRelationTargetCursor(UserIdentificationPropertiesEntity.class);
            try {
                properties.internalPutTarget(targetCursor);
            } finally {
                // Closed in finally so the target cursor is released even if putting the target
                // throws.
                targetCursor.close();
            }
        }
        String type = entity.getType();
        // A property id of 0 marks a slot as empty, so a null field is left out of the write; e.g.
        // a null type gives __id1 = 0.
        int __id1 = type != null ? __ID_type : 0;
        String defaultCountryCode = entity.getDefaultCountryCode();
        int __id5 = defaultCountryCode != null ? __ID_defaultCountryCode : 0;
        Boolean requestUserIdentification = entity.getRequestUserIdentification();
        int __id2 = requestUserIdentification != null ? __ID_requestUserIdentification : 0;
        Boolean requestMarketingConsent = entity.getRequestMarketingConsent();
        int __id3 = requestMarketingConsent != null ? __ID_requestMarketingConsent : 0;
        Boolean optionalUserIdentification = entity.getOptionalUserIdentification();
        int __id6 = optionalUserIdentification != null ? __ID_optionalUserIdentification : 0;

        // Both flags go on one call because all fields fit its slots. Booleans travel as 1 or 0 in
        // number slots. The nested conditional unboxes a Boolean only when its id is non-zero, so
        // Boolean.TRUE sends (id, 1) while null sends (0, 0) and is never unboxed. The trailing
        // zero pairs fill slots this entity does not use.
        long id =  collect313311(this.cursor, entity.getDatabaseId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, type, __id5, defaultCountryCode, 0, null, 0, null, __ID_propertiesId, entity.properties.getTargetId(),
                __id2, __id2 != 0 ? requestUserIdentification ? 1 : 0 : 0, __id3, __id3 != 0 ? requestMarketingConsent ? 1 : 0 : 0, __id6, __id6 != 0 ? optionalUserIdentification ? 1 : 0 : 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        // With the returned key stored on the object, a later put of the same object updates this
        // row instead of adding a new one.
        entity.setDatabaseId(id);

        attachEntity(entity);
        return id;
    }

    private void attachEntity(UserIdentificationEntity entity) {
        // boxStoreForEntities comes from the Cursor base class; the entity keeps the store this
        // cursor belongs to.
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Registered as __CURSOR_FACTORY in UserIdentificationEntity_; the store calls it with the
     * transaction and native cursor handle.
     */
    static final class Factory implements CursorFactory<UserIdentificationEntity> {
        @Override
        public Cursor<UserIdentificationEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserIdentificationEntityCursor(tx, cursor, boxStore);
        }
    }
}
