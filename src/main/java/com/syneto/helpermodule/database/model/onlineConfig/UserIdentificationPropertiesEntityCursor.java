/*
 * Writes UserIdentificationPropertiesEntity rows, each made of eight optional strings and a
 * databaseId key, into the ObjectBox store. put splits the eight strings across two native collect
 * calls of four id-value pairs each. The first call opens the write. The second finishes it
 * against the entity's key and returns the stored id, which is written back into the entity. The
 * ids that label each value are read from UserIdentificationPropertiesEntity_ once at class load.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for entity "UserIdentificationPropertiesEntity". Do not touch.
 */
public final class UserIdentificationPropertiesEntityCursor extends Cursor<UserIdentificationPropertiesEntity> {
    private static final UserIdentificationPropertiesEntity_.UserIdentificationPropertiesEntityIdGetter ID_GETTER = UserIdentificationPropertiesEntity_.__ID_GETTER;

    /**
     * One model id per string column, taken from the descriptor so that a change there reaches the
     * writes here.
     */
    private static final int __ID_title = UserIdentificationPropertiesEntity_.title.id;
    private static final int __ID_message = UserIdentificationPropertiesEntity_.message.id;
    private static final int __ID_userIdInputTitle = UserIdentificationPropertiesEntity_.userIdInputTitle.id;
    private static final int __ID_marketingConsentTitle = UserIdentificationPropertiesEntity_.marketingConsentTitle.id;
    private static final int __ID_marketingConsentMessage = UserIdentificationPropertiesEntity_.marketingConsentMessage.id;
    private static final int __ID_marketingConsentCheckbox = UserIdentificationPropertiesEntity_.marketingConsentCheckbox.id;
    private static final int __ID_actionContinue = UserIdentificationPropertiesEntity_.actionContinue.id;
    private static final int __ID_actionCancel = UserIdentificationPropertiesEntity_.actionCancel.id;

    public UserIdentificationPropertiesEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserIdentificationPropertiesEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(UserIdentificationPropertiesEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The new entity ID.
     */
    @Override
    public long put(UserIdentificationPropertiesEntity entity) {
        String title = entity.getTitle();
        // A null string gets id 0, which marks its slot empty so nothing is written for it; e.g. a
        // null message makes __id2 = 0 and its pair (0, null).
        int __id1 = title != null ? __ID_title : 0;
        String message = entity.getMessage();
        int __id2 = message != null ? __ID_message : 0;
        String userIdInputTitle = entity.getUserIdInputTitle();
        int __id3 = userIdInputTitle != null ? __ID_userIdInputTitle : 0;
        String marketingConsentTitle = entity.getMarketingConsentTitle();
        int __id4 = marketingConsentTitle != null ? __ID_marketingConsentTitle : 0;
        String marketingConsentMessage = entity.getMarketingConsentMessage();
        int __id5 = marketingConsentMessage != null ? __ID_marketingConsentMessage : 0;
        String marketingConsentCheckbox = entity.getMarketingConsentCheckbox();
        int __id6 = marketingConsentCheckbox != null ? __ID_marketingConsentCheckbox : 0;
        String actionContinue = entity.getActionContinue();
        int __id7 = actionContinue != null ? __ID_actionContinue : 0;
        String actionCancel = entity.getActionCancel();
        int __id8 = actionCancel != null ? __ID_actionCancel : 0;

        // First half of a two-step put: PUT_FLAG_FIRST with a key of 0 starts the write and
        // carries title, message, userIdInputTitle and marketingConsentTitle. Its return value is
        // not used, and this call has to come before the PUT_FLAG_COMPLETE call below.
        collect400000(
                this.cursor, 0, PUT_FLAG_FIRST, __id1, title, __id2, message, __id3, userIdInputTitle, __id4,
                marketingConsentTitle
        );
        // Second half: carries the other four strings and the real key, and PUT_FLAG_COMPLETE ends
        // the write. Only this call's result is the stored id; for a new entity whose databaseId
        // is 0 the store picks the key.
        long id = collect400000(
                this.cursor, entity.getDatabaseId(), PUT_FLAG_COMPLETE,
                __id5, marketingConsentMessage, __id6, marketingConsentCheckbox, __id7,
                actionContinue, __id8, actionCancel
        );
        // Written back so the same object maps to this row on its next put.
        entity.setDatabaseId(id);
        return id;
    }

    /**
     * Registered as __CURSOR_FACTORY in UserIdentificationPropertiesEntity_; the store calls it
     * whenever it needs a cursor for this entity.
     */
    static final class Factory implements CursorFactory<UserIdentificationPropertiesEntity> {
        @Override
        public Cursor<UserIdentificationPropertiesEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserIdentificationPropertiesEntityCursor(tx, cursor, boxStore);
        }
    }
}
