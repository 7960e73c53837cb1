/*
 * Writes OnlineConfigEntity objects into their ObjectBox box together with the objects they point
 * to. put first stores each to-one target that still needs writing. It then sends the entity's
 * fields to the native cursor as a chain of collect calls that opens with PUT_FLAG_FIRST and ends
 * with PUT_FLAG_COMPLETE. After that it writes the assigned id back onto the entity, attaches the
 * store and applies pending changes of the operations list. Property ids come from
 * OnlineConfigEntity_, and the nested Factory lets the box build this cursor for a transaction.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * ObjectBox cursor for {@link OnlineConfigEntity}.
 */
public final class OnlineConfigEntityCursor extends Cursor<OnlineConfigEntity> {
    /**
     * Reads databaseId through the shared getter from OnlineConfigEntity_.
     */
    private static final OnlineConfigEntity_.OnlineConfigEntityIdGetter ID_GETTER = OnlineConfigEntity_.__ID_GETTER;

    /**
     * Property ids are read once per class, so put does not look them up on each call. Each value
     * sent to the store is tagged with one of these.
     */
    private final static int __ID_type = OnlineConfigEntity_.type.id;
    private final static int __ID_bootstrapUrl = OnlineConfigEntity_.bootstrapUrl.id;
    private final static int __ID_workflowId = OnlineConfigEntity_.workflowId.id;
    private final static int __ID_connectionId = OnlineConfigEntity_.connectionId.id;
    private final static int __ID_productId = OnlineConfigEntity_.productId.id;
    private final static int __ID_customerId = OnlineConfigEntity_.customerId.id;
    private final static int __ID_requiredDeviceIdentifiers = OnlineConfigEntity_.requiredDeviceIdentifiers.id;
    private final static int __ID_language = OnlineConfigEntity_.language.id;
    private final static int __ID_piceaOneReturnUrl = OnlineConfigEntity_.piceaOneReturnUrl.id;
    private final static int __ID_finalized = OnlineConfigEntity_.finalized.id;
    private final static int __ID_sessionId = OnlineConfigEntity_.sessionId.id;
    private final static int __ID_emailTemplateUrl = OnlineConfigEntity_.emailTemplateUrl.id;
    private final static int __ID_completionEmailOptional = OnlineConfigEntity_.completionEmailOptional.id;
    private final static int __ID_webflowURL = OnlineConfigEntity_.webflowURL.id;
    private final static int __ID_workflowName = OnlineConfigEntity_.workflowName.id;
    private final static int __ID_channelType = OnlineConfigEntity_.channelType.id;
    private final static int __ID_cacheDate = OnlineConfigEntity_.cacheDate.id;
    private final static int __ID_siteId = OnlineConfigEntity_.siteId.id;
    private final static int __ID_licApiCredentialsId = OnlineConfigEntity_.licApiCredentialsId.id;
    private final static int __ID_deviceApiCredentialsId = OnlineConfigEntity_.deviceApiCredentialsId.id;
    private final static int __ID_reportingApiCredentialsId = OnlineConfigEntity_.reportingApiCredentialsId.id;
    private final static int __ID_tradeInApiCredentialsId = OnlineConfigEntity_.tradeInApiCredentialsId.id;
    private final static int __ID_gradingApiCredentialsId = OnlineConfigEntity_.gradingApiCredentialsId.id;
    private final static int __ID_workflowApiCredentialsId = OnlineConfigEntity_.workflowApiCredentialsId.id;
    private final static int __ID_graphApiCredentialsId = OnlineConfigEntity_.graphApiCredentialsId.id;
    private final static int __ID_manualDeviceIdentifiersId = OnlineConfigEntity_.manualDeviceIdentifiersId.id;
    private final static int __ID_userInformationId = OnlineConfigEntity_.userInformationId.id;


    public OnlineConfigEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OnlineConfigEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(OnlineConfigEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(OnlineConfigEntity entity) {
        // Each to-one relation is handled the same way. When the relation holds a target that
        // still needs storing, that target is put first through a cursor for its class. This must
        // happen before the collect calls below, so that the id read by getTargetId there is the
        // one the store gave the target.
        ToOne<SiteDetailsDataEntity> site = entity.site;
        if (site != null && site.internalRequiresPutTarget()) {
            Cursor<SiteDetailsDataEntity> targetCursor = getRelationTargetCursor(SiteDetailsDataEntity.class);
            try {
                site.internalPutTarget(targetCursor);
            } finally {
                // The relation cursor is closed in finally, so it is released even when putting
                // the target throws.
                targetCursor.close();
            }
        }
        ToOne<LicenseConfigCredentialsEntity> licApiCredentials = entity.licApiCredentials;
        if (licApiCredentials != null && licApiCredentials.internalRequiresPutTarget()) {
            Cursor<LicenseConfigCredentialsEntity> targetCursor = getRelationTargetCursor(LicenseConfigCredentialsEntity.class);
            try {
                licApiCredentials.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // The relation is held in a local named device. It and the next five relations all store
        // into ConfigCredentialsEntity, yet each opens and closes its own target cursor.
        ToOne<ConfigCredentialsEntity> device = entity.deviceApiCredentials;
        if (device != null && device.internalRequiresPutTarget()) {
            Cursor<ConfigCredentialsEntity> targetCursor = getRelationTargetCursor(ConfigCredentialsEntity.class);
            try {
                device.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ConfigCredentialsEntity> reportingApiCredentials = entity.reportingApiCredentials;
        if (reportingApiCredentials != null && reportingApiCredentials.internalRequiresPutTarget()) {
            Cursor<ConfigCredentialsEntity> targetCursor = getRelationTargetCursor(ConfigCredentialsEntity.class);
            try {
                reportingApiCredentials.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ConfigCredentialsEntity> tradeInApiCredentials = entity.tradeInApiCredentials;
        if (tradeInApiCredentials != null && tradeInApiCredentials.internalRequiresPutTarget()) {
            Cursor<ConfigCredentialsEntity> targetCursor = getRelationTargetCursor(ConfigCredentialsEntity.class);
            try {
                tradeInApiCredentials.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ConfigCredentialsEntity> gradingApiCredentials = entity.gradingApiCredentials;
        if (gradingApiCredentials != null && gradingApiCredentials.internalRequiresPutTarget()) {
            Cursor<ConfigCredentialsEntity> targetCursor = getRelationTargetCursor(ConfigCredentialsEntity.class);
            try {
                gradingApiCredentials.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ConfigCredentialsEntity> workflowApiCredentials = entity.workflowApiCredentials;
        if (workflowApiCredentials != null && workflowApiCredentials.internalRequiresPutTarget()) {
            Cursor<ConfigCredentialsEntity> targetCursor = getRelationTargetCursor(ConfigCredentialsEntity.class);
            try {
                workflowApiCredentials.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ConfigCredentialsEntity> graphApiCredentials = entity.graphApiCredentials;
        if (graphApiCredentials != null && graphApiCredentials.internalRequiresPutTarget()) {
            Cursor<ConfigCredentialsEntity> targetCursor = getRelationTargetCursor(ConfigCredentialsEntity.class);
            try {
                graphApiCredentials.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ManualDeviceIdentifiersEntity> manualDeviceIdentifiers = entity.manualDeviceIdentifiers;
        if (manualDeviceIdentifiers != null && manualDeviceIdentifiers.internalRequiresPutTarget()) {
            Cursor<ManualDeviceIdentifiersEntity> targetCursor = getRelationTargetCursor(ManualDeviceIdentifiersEntity.class);
            try {
                manualDeviceIdentifiers.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<UserInformationEntity> userInformation = entity.userInformation;
        if (userInformation != null && userInformation.internalRequiresPutTarget()) {
            Cursor<UserInformationEntity> targetCursor = getRelationTargetCursor(UserInformationEntity.class);
            try {
                userInformation.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // The string list goes first and on its own, in the call that carries PUT_FLAG_FIRST and
        // key 0. A null list is sent with id 0, so nothing is written for it.
        List<String> requiredDeviceIdentifiers = entity.getRequiredDeviceIdentifiers();
        int __id_requiredDeviceIdentifiers = requiredDeviceIdentifiers != null ? __ID_requiredDeviceIdentifiers : 0;

        collectStringList(cursor, 0, PUT_FLAG_FIRST,
                __id_requiredDeviceIdentifiers, requiredDeviceIdentifiers);

        // Each nullable value is paired with its property id, or with 0 when it is null, so the
        // store leaves that field unset.
        String type = entity.getType();
        int __id_type = type != null ? __ID_type : 0;
        String bootstrapUrl = entity.getBootstrapUrl();
        int __id_bootstrapUrl = bootstrapUrl != null ? __ID_bootstrapUrl : 0;
        String workflowId = entity.getWorkflowId();
        int __id_workflowId = workflowId != null ? __ID_workflowId : 0;
        String connectionId = entity.getConnectionId();
        int __id_connectionId = connectionId != null ? __ID_connectionId : 0;
        String productId = entity.getProductId();
        int __id_productId = productId != null ? __ID_productId : 0;
        String customerId = entity.getCustomerId();
        int __id_customerId = customerId != null ? __ID_customerId : 0;
        String language = entity.getLanguage();
        int __id_language = language != null ? __ID_language : 0;
        String piceaOneReturnUrl = entity.getPiceaOneReturnUrl();
        int __id_piceaOneReturnUrl = piceaOneReturnUrl != null ? __ID_piceaOneReturnUrl : 0;
        String sessionId = entity.getSessionId();
        int __id_sessionId = sessionId != null ? __ID_sessionId : 0;
        String emailTemplateUrl = entity.getEmailTemplateUrl();
        int __id_emailTemplateUrl = emailTemplateUrl != null ? __ID_emailTemplateUrl : 0;
        String webflowURL = entity.getWebflowURL();
        int __id_webflowURL = webflowURL != null ? __ID_webflowURL : 0;
        String workflowName = entity.getWorkflowName();
        int __id_workflowName = workflowName != null ? __ID_workflowName : 0;
        // channelType is a boxed Integer. Besides swapping the id, the collect call below
        // substitutes 0 for the value when it is null, so it is never unboxed from null.
        Integer channelType = entity.getChannelType();
        int __id_channelType = channelType != null ? __ID_channelType : 0;

        // The middle calls pass flag 0 and key 0 and only add values to the put opened above. Each
        // carries four string slots, so the twelve strings take three calls.
        collect400000(cursor, 0, 0,
                __id_type, type, __id_bootstrapUrl, bootstrapUrl, __id_workflowId, workflowId,
                __id_connectionId, connectionId);
        collect400000(cursor, 0, 0,
                __id_productId, productId, __id_customerId, customerId, __id_language, language,
                __id_piceaOneReturnUrl, piceaOneReturnUrl);
        collect400000(cursor, 0, 0,
                __id_sessionId, sessionId, __id_emailTemplateUrl, emailTemplateUrl, __id_webflowURL, webflowURL,
                __id_workflowName, workflowName);
        // From here the string slots are left empty as 0 and null pairs, and the call carries
        // numeric values. These are cacheDate, two relation target ids, channelType and the two
        // booleans, which are sent as 1 or 0.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_cacheDate, entity.getCacheDate(), __ID_siteId, entity.site.getTargetId(),
                __ID_licApiCredentialsId, entity.licApiCredentials.getTargetId(),
                __id_channelType, __id_channelType != 0 ? channelType : 0,
                __ID_finalized, entity.getFinalized() ? 1 : 0,
                __ID_completionEmailOptional, entity.getCompletionEmailOptional() ? 1 : 0,
                0, 0, 0, 0);
        // The remaining relation target ids follow, three per call in this call and the next, with
        // zero pairs filling the unused slots.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_deviceApiCredentialsId, entity.deviceApiCredentials.getTargetId(),
                __ID_reportingApiCredentialsId, entity.reportingApiCredentials.getTargetId(),
                __ID_tradeInApiCredentialsId, entity.tradeInApiCredentials.getTargetId(), 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_gradingApiCredentialsId, entity.gradingApiCredentials.getTargetId(),
                __ID_workflowApiCredentialsId, entity.workflowApiCredentials.getTargetId(),
                __ID_graphApiCredentialsId, entity.graphApiCredentials.getTargetId(), 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        // Only this last call carries the entity's current databaseId and PUT_FLAG_COMPLETE, so it
        // finishes the put. Its return value is the id the store kept or assigned, while the
        // earlier calls' return values are ignored.
        long __assignedId = collect313311(cursor, entity.getDatabaseId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                __ID_manualDeviceIdentifiersId, entity.manualDeviceIdentifiers.getTargetId(),
                __ID_userInformationId, entity.userInformation.getTargetId(), 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        // The id is set on the entity before the to-many step below, which needs the owner's
        // stored id to link its operations.
        entity.setDatabaseId(__assignedId);

        // Gives the entity the store that its relations use, so they can be resolved after this
        // put.
        attachEntity(entity);
        // Pending additions and removals in the operations to-many list are applied only now, once
        // the owner has an id to link them to.
        checkApplyToManyToDb(entity.operations, OperationEntity.class);
        return __assignedId;
    }

    private void attachEntity(OnlineConfigEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Builds this cursor from a transaction, a native cursor handle and the store.
     */
    static final class Factory implements CursorFactory<OnlineConfigEntity> {
        @Override
        public Cursor<OnlineConfigEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new OnlineConfigEntityCursor(tx, cursor, boxStore);
        }
    }
}
