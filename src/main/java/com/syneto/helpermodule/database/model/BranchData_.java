/*
 * Describes the BranchData entity to ObjectBox: its name, numeric entity id, class, and the eleven
 * Property descriptors in ordinal order. It also supplies the id getter and cursor factory that
 * BranchDataCursor uses. The overridden getters return these same static values, so each name or
 * id literal appears twice and both copies must change together.
 */
package com.syneto.helpermodule.database.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BranchData_ implements EntityInfo<BranchData> {
    public static final String __DB_NAME = "BranchData";

    /**
     * Must equal the literal returned by getEntityId below.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "BranchData";

    public static final Class<BranchData> __ENTITY_CLASS = BranchData.class;

    /**
     * Cursors for this entity are created here, by BranchDataCursor.Factory.
     */
    public static final CursorFactory<BranchData> __CURSOR_FACTORY = new BranchDataCursor.Factory();

    /**
     * Shared with BranchDataCursor, which reads ids through it.
     */
    static final BranchDataIdGetter __ID_GETTER = new BranchDataIdGetter();

    /**
     * Declared before the properties because each Property constructor receives __INSTANCE. Static
     * fields initialise top to bottom, so moving this line lower would hand them null.
     */
    @SuppressWarnings("unchecked")
    public static final BranchData_ __INSTANCE = new BranchData_();

    /**
     * The arguments are owner, ordinal, property id, Java type and name; ordinals start at 0 and
     * ids at 1.
     */
    public static final Property<BranchData> clickedBranchLink = new Property<>(__INSTANCE, 0, 1, boolean.class, "clickedBranchLink");

    public static final Property<BranchData> qr = new Property<>(__INSTANCE, 1, 2, int.class, "qr");

    public static final Property<BranchData> siteId = new Property<>(__INSTANCE, 2, 3, String.class, "siteId");

    public static final Property<BranchData> referringLink = new Property<>(__INSTANCE, 3, 4, String.class, "referringLink");

    public static final Property<BranchData> contentUrl = new Property<>(__INSTANCE, 4, 5, String.class, "contentUrl");

    public static final Property<BranchData> contentId = new Property<>(__INSTANCE, 5, 6, String.class, "contentId");

    public static final Property<BranchData> contentKey = new Property<>(__INSTANCE, 6, 7, String.class, "contentKey");

    public static final Property<BranchData> roomId = new Property<>(__INSTANCE, 7, 8, String.class, "roomId");

    public static final Property<BranchData> sessionId = new Property<>(__INSTANCE, 8, 9, String.class, "sessionId");

    public static final Property<BranchData> key = new Property<>(__INSTANCE, 9, 10, String.class, "key");

    /**
     * The extra true marks databaseId as the id property; it is also named as the database column.
     */
    public static final Property<BranchData> databaseId = new Property<>(__INSTANCE, 10, 11, long.class, "databaseId", true, "databaseId");

    /**
     * Listed in ordinal order, from index 0 for clickedBranchLink to index 10 for databaseId.
     */
    @SuppressWarnings("unchecked")
    public static final Property<BranchData>[] __ALL_PROPERTIES = new Property[]{
    clickedBranchLink,
    qr,
    siteId,
    referringLink,
    contentUrl,
    contentId,
    contentKey,
    roomId,
    sessionId,
    key,
    databaseId
    };

    /**
     * getIdProperty returns this, and it is the same object as databaseId.
     */
    public static final Property<BranchData> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        return "BranchData";
    }

    @Override
    public String getDbName() {
        return "BranchData";
    }

    @Override
    public Class<BranchData> getEntityClass() {
        return BranchData.class;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID.
        return 1;
    }

    @Override
    public Property<BranchData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BranchData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BranchData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<BranchData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Reads the id from databaseId, which is the field BranchDataCursor.put overwrites after each
     * write.
     */
    static final class BranchDataIdGetter implements IdGetter<BranchData> {
        public long getId(BranchData object) {
            return object.getDatabaseId();
        }
    }
}
