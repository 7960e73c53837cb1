/*
 * Describes the OnlineConfigEntity type to the ObjectBox runtime. Each stored field is a Property
 * with a position and a model id, and each link to another entity is a RelationInfo. The
 * EntityInfo methods at the end hand these static values to the store. One shared instance,
 * __INSTANCE, is passed as owner into every Property and RelationInfo, and queries use the public
 * static properties to name fields. Ids are read through the nested getter, which asks the entity
 * for its databaseId, and the cursor factory supplies the cursors that read and write rows.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "OnlineConfigEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class OnlineConfigEntity_ implements EntityInfo<OnlineConfigEntity> {

// region Constants / Fields (generated)

    // CHECKSTYLE:OFF
    public static final String __DB_NAME = "OnlineConfigEntity";
    /**
     * The entity's id in the ObjectBox model. getEntityId returns it unchanged so the runtime can
     * match this class to its entry in the model.
     */
    public static final int __ENTITY_ID = 37;
    public static final String __ENTITY_NAME = "OnlineConfigEntity";
    public static final Class<OnlineConfigEntity> __ENTITY_CLASS = OnlineConfigEntity.class;
    /**
     * Created once when the class initialises and returned by getCursorFactory on every call, so
     * all callers share the same factory object.
     */
    public static final CursorFactory<OnlineConfigEntity> __CURSOR_FACTORY = new OnlineConfigEntityCursor.Factory();
    /**
     * Package-private, so code outside this package reaches it only through getIdGetter.
     */
    static final OnlineConfigEntityIdGetter __ID_GETTER = new OnlineConfigEntityIdGetter();
    /**
     * Static initialisers run in textual order, so this instance must be created before every
     * Property and RelationInfo below. If it were declared after them, they would all receive null
     * as their owning entity.
     */
    public final static OnlineConfigEntity_ __INSTANCE = new OnlineConfigEntity_();

    /**
     * The second argument is the property's position and matches its index in __ALL_PROPERTIES:
     * type is 0 and userInformationId is 27. The third argument is the property's id in the
     * ObjectBox model.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> type = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "type");

    public final static io.objectbox.Property<OnlineConfigEntity> bootstrapUrl = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "bootstrapUrl");

    public final static io.objectbox.Property<OnlineConfigEntity> workflowId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "workflowId");

    public final static io.objectbox.Property<OnlineConfigEntity> connectionId = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "connectionId");

    public final static io.objectbox.Property<OnlineConfigEntity> productId = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "productId");

    public final static io.objectbox.Property<OnlineConfigEntity> customerId = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "customerId");

    /**
     * Declared with the raw List class, so this Property records no element type for the list.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> requiredDeviceIdentifiers = new io.objectbox.Property<>(__INSTANCE, 6, 7, List.class, "requiredDeviceIdentifiers");

    public final static io.objectbox.Property<OnlineConfigEntity> language = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "language");

    public final static io.objectbox.Property<OnlineConfigEntity> piceaOneReturnUrl = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "piceaOneReturnUrl");

    /**
     * finalized and completionEmailOptional use the primitive boolean class, so their declared
     * type cannot hold null.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> finalized = new io.objectbox.Property<>(__INSTANCE, 9, 10, boolean.class, "finalized");

    public final static io.objectbox.Property<OnlineConfigEntity> sessionId = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "sessionId");

    public final static io.objectbox.Property<OnlineConfigEntity> emailTemplateUrl = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "emailTemplateUrl");

    public final static io.objectbox.Property<OnlineConfigEntity> completionEmailOptional = new io.objectbox.Property<>(__INSTANCE, 12, 13, boolean.class, "completionEmailOptional");

    public final static io.objectbox.Property<OnlineConfigEntity> webflowURL = new io.objectbox.Property<>(__INSTANCE, 13, 14, String.class, "webflowURL");

    public final static io.objectbox.Property<OnlineConfigEntity> workflowName = new io.objectbox.Property<>(__INSTANCE, 14, 15, String.class, "workflowName");

    /**
     * This property uses the boxed Integer class, unlike the primitive long and boolean used for
     * the other non-text properties, so its declared type admits null.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> channelType = new io.objectbox.Property<>(__INSTANCE, 15, 16, Integer.class, "channelType");

    /**
     * Declared as a primitive long, like databaseId and all the relation id properties that
     * follow.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> cacheDate = new io.objectbox.Property<>(__INSTANCE, 16, 17, long.class, "cacheDate");

    /**
     * see {@link OnlineConfigEntity#getDatabaseId}
     */
    public final static io.objectbox.Property<OnlineConfigEntity> databaseId = new io.objectbox.Property<>(__INSTANCE, 17, 18, long.class, "databaseId", true, "databaseId");

    /**
     * From here the positions keep counting up from 18, but the model ids jump to 39 and run out
     * of order. userInformationId is listed last, yet its id 40 falls between siteId at 39 and
     * licApiCredentialsId at 41. A model id can therefore not be worked out from a position. Each
     * of these long properties holds the target id that the matching RelationInfo below uses.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> siteId = new io.objectbox.Property<>(__INSTANCE, 18, 39, long.class, "siteId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> licApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 19, 41, long.class, "licApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> deviceApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 20, 42, long.class, "deviceApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> reportingApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 21, 43, long.class, "reportingApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> tradeInApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 22, 44, long.class, "tradeInApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> gradingApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 23, 45, long.class, "gradingApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> workflowApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 24, 46, long.class, "workflowApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> graphApiCredentialsId = new io.objectbox.Property<>(__INSTANCE, 25, 47, long.class, "graphApiCredentialsId", true);

    public final static io.objectbox.Property<OnlineConfigEntity> manualDeviceIdentifiersId = new io.objectbox.Property<>(__INSTANCE, 26, 48, long.class, "manualDeviceIdentifiersId", true);

    /**
     * Listed after manualDeviceIdentifiersId (position 26, id 48) but has position 27 and id 40.
     * Position and id must each stay as they are even if declarations are reordered.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> userInformationId = new io.objectbox.Property<>(__INSTANCE, 27, 40, long.class, "userInformationId", true);

    /**
     * The order of the array must follow each property's position argument, 0 through 27. It must
     * be declared after all of them, because any property not yet initialised at this point would
     * be stored in the array as null. The unchecked warning is suppressed because Java cannot
     * create a generic array, so a raw Property array is assigned to the typed field.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<OnlineConfigEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        type,
        bootstrapUrl,
        workflowId,
        connectionId,
        productId,
        customerId,
        requiredDeviceIdentifiers,
        language,
        piceaOneReturnUrl,
        finalized,
        sessionId,
        emailTemplateUrl,
        completionEmailOptional,
        webflowURL,
        workflowName,
        channelType,
        cacheDate,
        databaseId,
        siteId,
        licApiCredentialsId,
        deviceApiCredentialsId,
        reportingApiCredentialsId,
        tradeInApiCredentialsId,
        gradingApiCredentialsId,
        workflowApiCredentialsId,
        graphApiCredentialsId,
        manualDeviceIdentifiersId,
        userInformationId
    };

    /**
     * Names databaseId as the key, the only property built with the id flag and an extra name. The
     * nested id getter reads that same value through getDatabaseId, so the property, this field
     * and the getter must agree.
     */
    public final static io.objectbox.Property<OnlineConfigEntity> __ID_PROPERTY = databaseId;

    /** To-one relation "site" to target entity "SiteDetailsDataEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, SiteDetailsDataEntity> site = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        SiteDetailsDataEntity_.__INSTANCE,
        siteId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, SiteDetailsDataEntity>() {
            // Each to-one RelationInfo joins the target entity's info, the id property declared
            // above and a getter for the entity's ToOne field. The field is read directly, so it
            // must be visible from this package.
            @Override
            public io.objectbox.relation.ToOne<SiteDetailsDataEntity> getToOne(OnlineConfigEntity entity) {
                // Returns the ToOne holder itself rather than the loaded target, so the runtime
                // reaches the target and its id through that holder.
                return entity.site;
            }
        }
    );

    /** To-one relation "licApiCredentials" to target entity "LicenseConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, LicenseConfigCredentialsEntity> licApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        LicenseConfigCredentialsEntity_.__INSTANCE,
        licApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, LicenseConfigCredentialsEntity>() {
            // This relation targets LicenseConfigCredentialsEntity. The six API credential
            // relations that follow all target ConfigCredentialsEntity, each through its own id
            // property, so one row can refer to up to six different credential rows.
            @Override
            public io.objectbox.relation.ToOne<LicenseConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.licApiCredentials;
            }
        }
    );

    /** To-one relation "deviceApiCredentials" to target entity "ConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ConfigCredentialsEntity> deviceApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ConfigCredentialsEntity_.__INSTANCE,
        deviceApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ConfigCredentialsEntity>() {
            // Paired with deviceApiCredentialsId. The getter's field and the id property must name
            // the same link, or the runtime would pair one relation's holder with another's id.
            @Override
            public io.objectbox.relation.ToOne<ConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.deviceApiCredentials;
            }
        }
    );

    /** To-one relation "reportingApiCredentials" to target entity "ConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ConfigCredentialsEntity> reportingApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ConfigCredentialsEntity_.__INSTANCE,
        reportingApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ConfigCredentialsEntity>() {
            @Override
            public io.objectbox.relation.ToOne<ConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.reportingApiCredentials;
            }
        }
    );

    /** To-one relation "tradeInApiCredentials" to target entity "ConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ConfigCredentialsEntity> tradeInApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ConfigCredentialsEntity_.__INSTANCE,
        tradeInApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ConfigCredentialsEntity>() {
            @Override
            public io.objectbox.relation.ToOne<ConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.tradeInApiCredentials;
            }
        }
    );

    /** To-one relation "gradingApiCredentials" to target entity "ConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ConfigCredentialsEntity> gradingApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ConfigCredentialsEntity_.__INSTANCE,
        gradingApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ConfigCredentialsEntity>() {
            @Override
            public io.objectbox.relation.ToOne<ConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.gradingApiCredentials;
            }
        }
    );

    /** To-one relation "workflowApiCredentials" to target entity "ConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ConfigCredentialsEntity> workflowApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ConfigCredentialsEntity_.__INSTANCE,
        workflowApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ConfigCredentialsEntity>() {
            @Override
            public io.objectbox.relation.ToOne<ConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.workflowApiCredentials;
            }
        }
    );

    /** To-one relation "graphApiCredentials" to target entity "ConfigCredentialsEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ConfigCredentialsEntity> graphApiCredentials = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ConfigCredentialsEntity_.__INSTANCE,
        graphApiCredentialsId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ConfigCredentialsEntity>() {
            @Override
            public io.objectbox.relation.ToOne<ConfigCredentialsEntity> getToOne(OnlineConfigEntity entity) {
                return entity.graphApiCredentials;
            }
        }
    );

    /** To-one relation "manualDeviceIdentifiers" to target entity "ManualDeviceIdentifiersEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, ManualDeviceIdentifiersEntity> manualDeviceIdentifiers = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        ManualDeviceIdentifiersEntity_.__INSTANCE,
        manualDeviceIdentifiersId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, ManualDeviceIdentifiersEntity>() {
            // Targets ManualDeviceIdentifiersEntity through manualDeviceIdentifiersId. This link
            // is separate from the requiredDeviceIdentifiers list property stored directly on this
            // entity.
            @Override
            public io.objectbox.relation.ToOne<ManualDeviceIdentifiersEntity> getToOne(OnlineConfigEntity entity) {
                return entity.manualDeviceIdentifiers;
            }
        }
    );

    /** To-one relation "userInformation" to target entity "UserInformationEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, UserInformationEntity> userInformation = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        UserInformationEntity_.__INSTANCE,
        userInformationId,
        new io.objectbox.internal.ToOneGetter<OnlineConfigEntity, UserInformationEntity>() {
            // The last to-one relation. It uses userInformationId, whose model id of 40 is lower
            // than those of the credential id properties declared before it.
            @Override
            public io.objectbox.relation.ToOne<UserInformationEntity> getToOne(OnlineConfigEntity entity) {
                return entity.userInformation;
            }
        }
    );

    /** To-many relation "operations" to target entity "OperationEntity". */
    public final static io.objectbox.relation.RelationInfo<OnlineConfigEntity, OperationEntity> operations = new io.objectbox.relation.RelationInfo<>(__INSTANCE,
        OperationEntity_.__INSTANCE,
        new io.objectbox.internal.ToManyGetter<OnlineConfigEntity, OperationEntity>() {
            // Unlike the to-one relations, this to-many relation passes no id property of this
            // entity. Its getter returns the entity's own operations list rather than a copy.
            @Override
            public List<OperationEntity> getToMany(OnlineConfigEntity entity) {
                return entity.operations;
            }
        },
        16
    );

// endregion Constants / Fields (generated)

// region Helper Classes (generated)

    // CHECKSTYLE:ON
    static final class OnlineConfigEntityIdGetter implements IdGetter<OnlineConfigEntity> {
        /**
         * Only getIdGetter hands this getter out. It reads the key through getDatabaseId, the
         * accessor behind the property that __ID_PROPERTY names.
         */
        @Override
        public long getId(OnlineConfigEntity object) {
            return object.getDatabaseId();
        }
    }

// endregion Helper Classes (generated)

    @Override
    public String getEntityName() {
        // Gives the same text as getDbName, but from its own constant, so changing one constant
        // leaves the other value as it was.
        return __ENTITY_NAME;
    }

    @Override
    public Class<OnlineConfigEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    // CHECKSTYLE:OFF
    @Override
    public String getDbName() {
        // The name the store uses for this entity, kept apart from __ENTITY_NAME even though the
        // two values are equal.
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<OnlineConfigEntity>[] getAllProperties() {
        // Returns the shared static array itself. A caller that writes into it changes the
        // property list that every later caller sees.
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<OnlineConfigEntity> getIdProperty() {
        // Returns databaseId, the property also listed at position 17 of the array above.
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OnlineConfigEntity> getIdGetter() {
        // Returns the single getter created at class load, so every call yields the same object.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<OnlineConfigEntity> getCursorFactory() {
        // Returns the factory created once from OnlineConfigEntityCursor.Factory; the store builds
        // this entity's cursors from it.
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Returns the model id constant, 37, which must stay in step with the entity's entry in
        // the store's model.
        return __ENTITY_ID;
    }

    // CHECKSTYLE:ON
}
