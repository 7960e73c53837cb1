/*
 * Describes UserInformationEntity to the ObjectBox store: its stored name, its numeric entity id,
 * its six persisted properties and how to read an object's id. The static Property constants serve
 * as query handles. The EntityInfo getters return these same static objects, so the constants and
 * the getters must stay in agreement. Objects are identified by the long databaseId, not by the
 * String id property.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserInformationEntity_ implements EntityInfo<UserInformationEntity> {

    public static final String __DB_NAME = "UserInformationEntity";

    /**
     * The same value 25 is written literally in getEntityId, so a change here must be repeated
     * there.
     */
    public static final int __ENTITY_ID = 25;

    public static final String __ENTITY_NAME = "UserInformationEntity";

    public static final Class<UserInformationEntity> __ENTITY_CLASS = UserInformationEntity.class;

               @Internal
    public static final CursorFactory<UserInformationEntity> __CURSOR_FACTORY = new UserInformationEntityCursor.Factory();

                @Internal
    static final UserInformationEntityIdGetter __ID_GETTER = new UserInformationEntityIdGetter();

            /**
             * This single descriptor is the owner of every Property below. It is declared before
             * them so that static initialisation has already set it when the properties are built.
             */
            public static final UserInformationEntity_ __INSTANCE = new UserInformationEntity_();

        /**
         * The arguments are owner, ordinal, property id, Java type and name. The ordinal equals
         * the property's position in __ALL_PROPERTIES: id is 0 and first, and clientId is 4 and
         * fifth.
         */
        public static final Property<UserInformationEntity> id = new Property<>(__INSTANCE, 0, 1, String.class, "id");

        public static final Property<UserInformationEntity> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

        public static final Property<UserInformationEntity> userId = new Property<>(__INSTANCE, 2, 3, String.class, "userId");

        public static final Property<UserInformationEntity> originalUserId = new Property<>(__INSTANCE, 3, 4, String.class, "originalUserId");

        public static final Property<UserInformationEntity> clientId = new Property<>(__INSTANCE, 4, 5, String.class, "clientId");

        /**
         * The extra arguments mark databaseId as the id property and give its database name, also
         * databaseId. It is the only long property, and __ID_PROPERTY points at it.
         */
        public static final Property<UserInformationEntity> databaseId = new Property<>(__INSTANCE, 5, 6, long.class, "databaseId", true, "databaseId");

        /**
         * The raw Property array is cast to the generic type, which is why the unchecked warning
         * is suppressed.
         */
        @SuppressWarnings("unchecked")
    public static final Property<UserInformationEntity>[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        userId,
        originalUserId,
        clientId,
        databaseId
    };

        public static final Property<UserInformationEntity> __ID_PROPERTY = databaseId;

        @Override
    public String getEntityName() {
        return "UserInformationEntity";
    }

        @Override
    public Class<UserInformationEntity> getEntityClass() {
        return UserInformationEntity.class;
    }

        @Override
    public String getDbName() {
        return "UserInformationEntity";
    }

        @Override
    public Property<UserInformationEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

        @Override
    public Property<UserInformationEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

        @Override
    public IdGetter<UserInformationEntity> getIdGetter() {
        return __ID_GETTER;
    }

        @Override
    public CursorFactory<UserInformationEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * This returns the literal 25 rather than __ENTITY_ID, so the two must be kept equal by hand.
     */
    @Override
    @Internal
    public int getEntityId() {
        return 25;
    }

        /**
         * This reads the store id through getDatabaseId, so objects are keyed by the long
         * databaseId rather than the String id field.
         */
        @Internal
    static final class UserInformationEntityIdGetter implements IdGetter<UserInformationEntity> {
        @Override
    public long getId(UserInformationEntity object) {
            return object.getDatabaseId();
    }
    }
}
