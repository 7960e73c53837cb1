/*
 * Describes UserIdentificationPropertiesEntity to the ObjectBox store: names, entity id, eight
 * string properties plus the databaseId key, and the cursor factory and id getter used to open
 * cursors and read keys. It declares no relations of its own; UserIdentificationEntity_ points at
 * its __INSTANCE as the target of its properties to-one. Fields are static and built in textual
 * order, so __INSTANCE exists before the Property fields that take it as owner.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserIdentificationPropertiesEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserIdentificationPropertiesEntity_ implements EntityInfo<UserIdentificationPropertiesEntity> {

    // Leave the constants in this class alone, they are used internally.
    public static final String __DB_NAME = "UserIdentificationPropertiesEntity";
    public static final int __ENTITY_ID = 24;
    public static final String __ENTITY_NAME = "UserIdentificationPropertiesEntity";
    public static final Class<UserIdentificationPropertiesEntity> __ENTITY_CLASS = UserIdentificationPropertiesEntity.class;
    /**
     * Links this descriptor to UserIdentificationPropertiesEntityCursor, the class that performs
     * the writes.
     */
    public static final CursorFactory<UserIdentificationPropertiesEntity> __CURSOR_FACTORY = new UserIdentificationPropertiesEntityCursor.Factory();
    /**
     * Package-private so the cursor can share this getter as its ID_GETTER.
     */
    static final UserIdentificationPropertiesEntityIdGetter __ID_GETTER = new UserIdentificationPropertiesEntityIdGetter();
    public static final UserIdentificationPropertiesEntity_ __INSTANCE = new UserIdentificationPropertiesEntity_();

    /**
     * Each string property gets ordinal n and model id n + 1, e.g. title is 0 and 1 and
     * actionCancel is 7 and 8; the cursor reads these model ids from here.
     */
    public static final Property<UserIdentificationPropertiesEntity> title = new Property<>(__INSTANCE, 0, 1, String.class, "title");

    public static final Property<UserIdentificationPropertiesEntity> message = new Property<>(__INSTANCE, 1, 2, String.class, "message");
    public static final Property<UserIdentificationPropertiesEntity> userIdInputTitle = new Property<>(__INSTANCE, 2, 3, String.class, "userIdInputTitle");

    public static final Property<UserIdentificationPropertiesEntity> marketingConsentTitle = new Property<>(__INSTANCE, 3, 4, String.class, "marketingConsentTitle");

    public static final Property<UserIdentificationPropertiesEntity> marketingConsentMessage = new Property<>(__INSTANCE, 4, 5, String.class, "marketingConsentMessage");

    public static final Property<UserIdentificationPropertiesEntity> marketingConsentCheckbox = new Property<>(__INSTANCE, 5, 6, String.class, "marketingConsentCheckbox");

    public static final Property<UserIdentificationPropertiesEntity> actionContinue = new Property<>(__INSTANCE, 6, 7, String.class, "actionContinue");

    public static final Property<UserIdentificationPropertiesEntity> actionCancel = new Property<>(__INSTANCE, 7, 8, String.class, "actionCancel");

    /**
     * The key: ordinal 8, id 9, flagged as ID and published as __ID_PROPERTY; it is the only long
     * property of this entity.
     */
    public static final Property<UserIdentificationPropertiesEntity> databaseId = new Property<>(__INSTANCE, 8, 9, long.class, "databaseId", true, "databaseId");

    /**
     * Ordered by ordinal, 0 to 8, so a property's ordinal is its index here.
     */
    public static final Property<UserIdentificationPropertiesEntity>[] __ALL_PROPERTIES = new Property[]{
        title,
        message,
        userIdInputTitle,
        marketingConsentTitle,
        marketingConsentMessage,
        marketingConsentCheckbox,
        actionContinue,
        actionCancel,
        databaseId
    };

    public static final Property<UserIdentificationPropertiesEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<UserIdentificationPropertiesEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    public Property<UserIdentificationPropertiesEntity>[] getAllProperties() {
        // Returns the shared static array itself, not a copy.
        return __ALL_PROPERTIES;
    }

    public Property<UserIdentificationPropertiesEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<UserIdentificationPropertiesEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<UserIdentificationPropertiesEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID; the two need to stay in step.
        return 24;
    }

    /**
     * Reads the key from databaseId; the cursor's getId goes through this getter.
     */
    static final class UserIdentificationPropertiesEntityIdGetter implements IdGetter<UserIdentificationPropertiesEntity> {
        @Override
        public long getId(UserIdentificationPropertiesEntity object) {
            return object.getDatabaseId();
        }
    }
}
