/*
 * Describes ExtraInfoEntity to ObjectBox: a float, a boolean and the long databaseId as the id
 * property. It also provides the id getter and cursor factory that ExtraInfoEntityCursor relies
 * on. Each override returns one of the static fields or the same literal, so the name and entity
 * id must be kept consistent in both places.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ExtraInfoEntity_ implements EntityInfo<ExtraInfoEntity> {
    public static final String __DB_NAME = "ExtraInfoEntity";

    /**
     * getEntityId returns the same literal, 28.
     */
    public static final int __ENTITY_ID = 28;

    public static final String __ENTITY_NAME = "ExtraInfoEntity";

    public static final Class<ExtraInfoEntity> __ENTITY_CLASS = ExtraInfoEntity.class;

    public static final CursorFactory<ExtraInfoEntity> __CURSOR_FACTORY = new ExtraInfoEntityCursor.Factory();

    static final ExtraInfoEntityIdGetter __ID_GETTER = new ExtraInfoEntityIdGetter();

    /**
     * Must precede the Property fields, which pass it to their constructors during static
     * initialisation.
     */
    @SuppressWarnings("unchecked")
    public static final ExtraInfoEntity_ __INSTANCE = new ExtraInfoEntity_();

    /**
     * Ordinal 0 with property id 1; the cursor writes it through the float slot.
     */
    public static final Property<ExtraInfoEntity> batteryPerformancePercentage = new Property<>(__INSTANCE, 0, 1, float.class, "batteryPerformancePercentage");

    public static final Property<ExtraInfoEntity> showGraph = new Property<>(__INSTANCE, 1, 2, boolean.class, "showGraph");

    /**
     * true marks this as the id property, the one the id getter and the cursor's write-back both
     * use.
     */
    public static final Property<ExtraInfoEntity> databaseId = new Property<>(__INSTANCE, 2, 3, long.class, "databaseId", true, "databaseId");

    /**
     * Ordered by ordinal, 0 to 2.
     */
    @SuppressWarnings("unchecked")
    public static final Property<ExtraInfoEntity>[] __ALL_PROPERTIES = new Property[]{
    batteryPerformancePercentage,
    showGraph,
    databaseId
    };

    public static final Property<ExtraInfoEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "ExtraInfoEntity";
    }

    @Override
    public String getDbName() {
        return "ExtraInfoEntity";
    }

    @Override
    public Class<ExtraInfoEntity> getEntityClass() {
        return ExtraInfoEntity.class;
    }

    @Override
    public int getEntityId() {
        // Matches __ENTITY_ID.
        return 28;
    }

    @Override
    public Property<ExtraInfoEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ExtraInfoEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ExtraInfoEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<ExtraInfoEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Returns databaseId, which is 0 for an object that has never been put.
     */
    static final class ExtraInfoEntityIdGetter implements IdGetter<ExtraInfoEntity> {
        public long getId(ExtraInfoEntity object) {
            return object.getDatabaseId();
        }
    }
}
