/*
 * Describes UserIdentificationEntity to the ObjectBox store. It holds the entity's names and id,
 * seven properties with ordinal and model id, and the databaseId primary key. It also defines a
 * to-one relation to UserIdentificationPropertiesEntity stored through propertiesId, plus the
 * factory and id getter the store uses for cursors and keys. All fields are static and built in
 * textual order, so __INSTANCE precedes every Property and RelationInfo that names it as owner.
 * UserIdentificationEntityCursor reads its property ids from here for each put.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "UserIdentificationEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserIdentificationEntity_ implements EntityInfo<UserIdentificationEntity> {

    // Leave the constants in this class alone, they are used internally.
    public static final String __DB_NAME = "UserIdentificationEntity";
    public static final int __ENTITY_ID = 23;
    public static final String __ENTITY_NAME = "UserIdentificationEntity";
    public static final Class<UserIdentificationEntity> __ENTITY_CLASS = UserIdentificationEntity.class;
    /**
     * Links this descriptor to UserIdentificationEntityCursor, whose Factory opens a cursor per
     * transaction.
     */
    public static final CursorFactory<UserIdentificationEntity> __CURSOR_FACTORY = new UserIdentificationEntityCursor.Factory();
    /**
     * Package-private so UserIdentificationEntityCursor can hold this same getter in its ID_GETTER
     * field.
     */
    static final UserIdentificationEntityIdGetter __ID_GETTER = new UserIdentificationEntityIdGetter();
    public static final UserIdentificationEntity_ __INSTANCE = new UserIdentificationEntity_();

    /**
     * Arguments are owner, ordinal (index in __ALL_PROPERTIES) and model id, then type and name;
     * here the id is always the ordinal plus one, e.g. type is ordinal 0, id 1.
     */
    public static final Property<UserIdentificationEntity> type = new Property<>(__INSTANCE, 0, 1, String.class, "type");

    /**
     * Boolean wrappers rather than boolean, so these flags can be null; the cursor then leaves
     * them out of the write.
     */
    public static final Property<UserIdentificationEntity> requestUserIdentification = new Property<>(__INSTANCE, 1, 2, Boolean.class, "requestUserIdentification");

    public static final Property<UserIdentificationEntity> requestMarketingConsent = new Property<>(__INSTANCE, 2, 3, Boolean.class, "requestMarketingConsent");

    public static final Property<UserIdentificationEntity> defaultCountryCode = new Property<>(__INSTANCE, 3, 4, String.class, "defaultCountryCode");

    public static final Property<UserIdentificationEntity> optionalUserIdentification = new Property<>(__INSTANCE, 4, 5, Boolean.class, "optionalUserIdentification");

    /**
     * Primary key, flagged as ID and also published as __ID_PROPERTY.
     */
    public static final Property<UserIdentificationEntity> databaseId = new Property<>(__INSTANCE, 5, 6, long.class, "databaseId", true, "databaseId");

    /**
     * Holds the id of the linked UserIdentificationPropertiesEntity; the relation below is keyed
     * on it, and the cursor writes the to-one target id into this column.
     */
    public static final Property<UserIdentificationEntity> propertiesId = new Property<>(__INSTANCE, 6, 7, long.class, "propertiesId", true);

    /**
     * Listed in ordinal order, 0 to 6, matching the first number of each Property.
     */
    public static final Property<UserIdentificationEntity>[] __ALL_PROPERTIES = new Property[]{
        type,
        requestUserIdentification,
        requestMarketingConsent,
        defaultCountryCode,
        optionalUserIdentification,
        databaseId,
        propertiesId
    };

    public static final Property<UserIdentificationEntity> __ID_PROPERTY = databaseId;

    // To-one relation to the properties entity, keyed by propertiesId.
    public static final RelationInfo<UserIdentificationEntity, UserIdentificationPropertiesEntity> properties =
        new RelationInfo<>(__INSTANCE, UserIdentificationPropertiesEntity_.__INSTANCE,
            propertiesId, new ToOneGetter<UserIdentificationEntity, UserIdentificationPropertiesEntity>() {
        @Override
        public ToOne<UserIdentificationPropertiesEntity> getToOne(UserIdentificationEntity entity) {
            return entity.properties;
        }
    });


    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<UserIdentificationEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    public Property<UserIdentificationEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<UserIdentificationEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<UserIdentificationEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<UserIdentificationEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID; the two need to stay in step.
        return 23;
    }

    /**
     * Reads the key from databaseId; the cursor's getId goes through this getter.
     */
    static final class UserIdentificationEntityIdGetter implements IdGetter<UserIdentificationEntity> {
        @Override
        public long getId(UserIdentificationEntity object) {
            return object.getDatabaseId();
        }
    }
}
