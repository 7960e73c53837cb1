/*
 * Describes to ObjectBox how TestCaseDataDataEntity is stored: three properties, with databaseId
 * as the key. The json property is kept in the store as a String, while the entity holds a
 * JsonObject; JsonObjectConverter translates between the two. All members are static and are built
 * once when the class loads, and the EntityInfo methods simply return them. TestCaseDataEntity_
 * points its "value" relation at __INSTANCE.
 */
package com.syneto.helpermodule.database.model;

import com.google.gson.JsonObject;
import com.syneto.helpermodule.database.converter.JsonObjectConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TestCaseDataDataEntity_ implements EntityInfo<TestCaseDataDataEntity> {

    public final static int __ENTITY_ID = 29;
    public static final String __ENTITY_NAME = "TestCaseDataDataEntity";
    public static final Class<TestCaseDataDataEntity> __ENTITY_CLASS = TestCaseDataDataEntity.class;
    public static final String __DB_NAME = "TestCaseDataDataEntity";
    public static final CursorFactory<TestCaseDataDataEntity> __CURSOR_FACTORY = new TestCaseDataDataEntityCursor.Factory();

    static final TestCaseDataDataEntityIdGetter __ID_GETTER = new TestCaseDataDataEntityIdGetter();

    /**
     * This must stay above the Property fields. Static fields initialize in textual order, and
     * each Property below receives this instance, so moving it lower would hand them null.
     */
    public final static TestCaseDataDataEntity_ __INSTANCE = new TestCaseDataDataEntity_();

// Properties for entity "TestCaseDataDataEntity"
    public static final Property<TestCaseDataDataEntity> json = new Property<>(__INSTANCE, 0, 1, String.class,
            "json", false, "json", JsonObjectConverter.class, JsonObject.class);

    public static final Property<TestCaseDataDataEntity> string = new Property<>(__INSTANCE, 1, 2, String.class,
            "string");

    /**
     * The true flag with a db name marks this as the id property, which __ID_PROPERTY below
     * repeats and the id getter reads.
     */
    public static final Property<TestCaseDataDataEntity> databaseId = new Property<>(__INSTANCE, 2, 3, long.class,
            "databaseId", true, "databaseId");

    /**
     * The order follows each Property's first constructor number (json 0, string 1, databaseId 2),
     * so a property's position in this array equals that number.
     */
    @SuppressWarnings("unchecked")
    public static final Property<TestCaseDataDataEntity>[] __ALL_PROPERTIES = new Property[]{
            json,
            string,
            databaseId
    };

    public static final Property<TestCaseDataDataEntity> __ID_PROPERTY = databaseId;

    @Override
    public String getEntityName() {
        // Returns the same text as __ENTITY_NAME, so a rename has to change both.
        return "TestCaseDataDataEntity";
    }

    @Override
    public Class<TestCaseDataDataEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<TestCaseDataDataEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TestCaseDataDataEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TestCaseDataDataEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TestCaseDataDataEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads databaseId off the entity; a cursor uses that value as the record key when writing.
     */
    static final class TestCaseDataDataEntityIdGetter implements IdGetter<TestCaseDataDataEntity> {
        @Override
        public long getId(TestCaseDataDataEntity object) {
            return object.getDatabaseId();
        }
    }

}
