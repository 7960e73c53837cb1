/*
 * Describes SessionData to ObjectBox: three string properties plus databaseId as the id property.
 * It also supplies the id getter and factory that SessionDataCursor uses. The overrides return the
 * same values as the static fields.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SessionData_ implements EntityInfo<SessionData> {
    public static final String __DB_NAME = "SessionData";

    /**
     * getEntityId returns this same literal, 2.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "SessionData";

    public static final Class<SessionData> __ENTITY_CLASS = SessionData.class;

    public static final CursorFactory<SessionData> __CURSOR_FACTORY = new SessionDataCursor.Factory();

    static final SessionDataIdGetter __ID_GETTER = new SessionDataIdGetter();

    /**
     * Must come before the properties, which pass it to their constructors while the class
     * initialises.
     */
    @SuppressWarnings("unchecked")
    public static final SessionData_ __INSTANCE = new SessionData_();

    /**
     * Ordinal 0 with property id 1; the cursor reads this id into __ID_sessionId.
     */
    public static final Property<SessionData> sessionId = new Property<>(__INSTANCE, 0, 1, String.class, "sessionId");

    public static final Property<SessionData> roomId = new Property<>(__INSTANCE, 1, 2, String.class, "roomId");

    public static final Property<SessionData> key = new Property<>(__INSTANCE, 2, 3, String.class, "key");

    /**
     * The flag true makes databaseId the id property; ordinal 3, property id 4.
     */
    public static final Property<SessionData> databaseId = new Property<>(__INSTANCE, 3, 4, long.class, "databaseId", true, "databaseId");

    /**
     * Kept in ordinal order, 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public static final Property<SessionData>[] __ALL_PROPERTIES = new Property[]{
    sessionId,
    roomId,
    key,
    databaseId
    };

    public static final Property<SessionData> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "SessionData";
    }

    @Override
    public String getDbName() {
        return "SessionData";
    }

    @Override
    public Class<SessionData> getEntityClass() {
        return SessionData.class;
    }

    @Override
    public int getEntityId() {
        // Matches __ENTITY_ID.
        return 2;
    }

    @Override
    public Property<SessionData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SessionData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SessionData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<SessionData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Returns databaseId, which the cursor sets after each put.
     */
    static final class SessionDataIdGetter implements IdGetter<SessionData> {
        public long getId(SessionData object) {
            return object.getDatabaseId();
        }
    }
}
