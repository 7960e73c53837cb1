/*
 * Describes LayoutInfoEntity to ObjectBox: four strings, a nullable Boolean and the long
 * databaseId as the id property. It also gives LayoutInfoEntityCursor its id getter and factory.
 * The overrides repeat the static name and id values, which must stay in step.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class LayoutInfoEntity_ implements EntityInfo<LayoutInfoEntity> {
    public static final String __DB_NAME = "LayoutInfoEntity";

    /**
     * Returned again as a literal by getEntityId.
     */
    public static final int __ENTITY_ID = 39;

    public static final String __ENTITY_NAME = "LayoutInfoEntity";

    public static final Class<LayoutInfoEntity> __ENTITY_CLASS = LayoutInfoEntity.class;

    public static final CursorFactory<LayoutInfoEntity> __CURSOR_FACTORY = new LayoutInfoEntityCursor.Factory();

    static final LayoutInfoEntityIdGetter __ID_GETTER = new LayoutInfoEntityIdGetter();

    /**
     * Declared ahead of the properties, which receive it during static initialisation.
     */
    @SuppressWarnings("unchecked")
    public static final LayoutInfoEntity_ __INSTANCE = new LayoutInfoEntity_();

    public static final Property<LayoutInfoEntity> screenResolution = new Property<>(__INSTANCE, 0, 1, String.class, "screenResolution");

    public static final Property<LayoutInfoEntity> state = new Property<>(__INSTANCE, 1, 2, String.class, "state");

    public static final Property<LayoutInfoEntity> orientation = new Property<>(__INSTANCE, 2, 3, String.class, "orientation");

    public static final Property<LayoutInfoEntity> occlusionType = new Property<>(__INSTANCE, 3, 4, String.class, "occlusionType");

    /**
     * Boolean.class rather than boolean.class lets the field be null, which the cursor stores by
     * leaving it out.
     */
    public static final Property<LayoutInfoEntity> isSeparating = new Property<>(__INSTANCE, 4, 5, Boolean.class, "isSeparating");

    /**
     * Id property: ordinal 5 and property id 6, marked by true.
     */
    public static final Property<LayoutInfoEntity> databaseId = new Property<>(__INSTANCE, 5, 6, long.class, "databaseId", true, "databaseId");

    /**
     * Ordinals 0 through 5, in declaration order.
     */
    @SuppressWarnings("unchecked")
    public static final Property<LayoutInfoEntity>[] __ALL_PROPERTIES = new Property[]{
    screenResolution,
    state,
    orientation,
    occlusionType,
    isSeparating,
    databaseId
    };

    public static final Property<LayoutInfoEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "LayoutInfoEntity";
    }

    @Override
    public String getDbName() {
        return "LayoutInfoEntity";
    }

    @Override
    public Class<LayoutInfoEntity> getEntityClass() {
        return LayoutInfoEntity.class;
    }

    @Override
    public int getEntityId() {
        // Same as __ENTITY_ID.
        return 39;
    }

    @Override
    public Property<LayoutInfoEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LayoutInfoEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LayoutInfoEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<LayoutInfoEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Reads the databaseId that LayoutInfoEntityCursor.put assigns.
     */
    static final class LayoutInfoEntityIdGetter implements IdGetter<LayoutInfoEntity> {
        public long getId(LayoutInfoEntity object) {
            return object.getDatabaseId();
        }
    }
}
