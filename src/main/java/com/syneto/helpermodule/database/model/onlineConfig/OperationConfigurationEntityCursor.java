/*
 * Writes OperationConfigurationEntity objects to the ObjectBox store through a native cursor,
 * which the nested Factory creates for each transaction. put first saves a pending
 * manual-device-identifiers target if one exists, then sends the non-null properties to the store
 * in two collect calls, converting each JsonArray field to its database value. It then writes the
 * returned id back onto the entity, attaches the store, and applies pending changes of four
 * to-many relations. Property ids are read once from OperationConfigurationEntity_ into static
 * fields.
 */
package com.syneto.helpermodule.database.model.onlineConfig;

import com.google.gson.JsonArray;
import com.syneto.helpermodule.database.converter.JsonArrayConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class OperationConfigurationEntityCursor extends Cursor<OperationConfigurationEntity> {
    /**
     * Registered through the entity's info class so the store can build a cursor for a transaction
     * and its native cursor pointer.
     */
    static final class Factory implements CursorFactory<OperationConfigurationEntity> {
        @Override
        public Cursor<OperationConfigurationEntity> createCursor(Transaction tx, long cursorPtr, BoxStore boxStore) {
            return new OperationConfigurationEntityCursor(tx, cursorPtr, boxStore);
        }
    }

    /**
     * Reuses the id getter of the companion info class, so getId here and the store's own id
     * lookups agree.
     */
    private static final OperationConfigurationEntity_.OperationConfigurationEntityIdGetter ID_GETTER = OperationConfigurationEntity_.__ID_GETTER;


    /**
     * Property ids are copied once per class load, so each put avoids repeated field lookups on
     * the Property constants.
     */
    private static final int __ID_transactionId = OperationConfigurationEntity_.transactionId.id;
    private static final int __ID_supervisorName = OperationConfigurationEntity_.supervisorName.id;
    private static final int __ID_operatorName = OperationConfigurationEntity_.operatorName.id;
    private static final int __ID_titleForQuestions = OperationConfigurationEntity_.titleForQuestions.id;
    private static final int __ID_customFields = OperationConfigurationEntity_.customFields.id;
    private static final int __ID_properties = OperationConfigurationEntity_.properties.id;
    private static final int __ID_questions = OperationConfigurationEntity_.questions.id;
    private static final int __ID_manualDeviceIdentifiersId = OperationConfigurationEntity_.manualDeviceIdentifiersId.id;

    /**
     * One converter per JsonArray property, owned by this cursor instance and reused across every
     * put it performs.
     */
    private final JsonArrayConverter titleForQuestionsConverter = new JsonArrayConverter();
    private final JsonArrayConverter customFieldsConverter = new JsonArrayConverter();
    private final JsonArrayConverter propertiesConverter = new JsonArrayConverter();
    private final JsonArrayConverter questionsConverter = new JsonArrayConverter();

    public OperationConfigurationEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OperationConfigurationEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(OperationConfigurationEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(OperationConfigurationEntity entity) {
        // The related target must be written first when it requires it, so that getTargetId below
        // returns a stored id instead of 0.
        ToOne<ManualDeviceIdentifiersEntity> manualDeviceIdentifiers = entity.manualDeviceIdentifiers;
        if (manualDeviceIdentifiers != null && manualDeviceIdentifiers.internalRequiresPutTarget()) {
            Cursor<ManualDeviceIdentifiersEntity> targetCursorManualDeviceIdentifiersEntity = getRelationTargetCursor(ManualDeviceIdentifiersEntity.class);
            try {
                manualDeviceIdentifiers.internalPutTarget(targetCursorManualDeviceIdentifiersEntity);
            } finally {
                // The relation cursor is closed in finally so it is released even when storing the
                // target throws.
                targetCursorManualDeviceIdentifiersEntity.close();
            }
        }
        String transactionId = entity.getTransactionId();
        // A null value gets property id 0, which tells the collector to skip it, so null fields
        // are not written.
        int __id = transactionId != null ? __ID_transactionId : 0;
        String supervisorName = entity.getSupervisorName();
        int __id2 = supervisorName != null ? __ID_supervisorName : 0;
        String operatorName = entity.getOperatorName();
        int __id3 = operatorName != null ? __ID_operatorName : 0;
        JsonArray titleForQuestions = entity.getTitleForQuestions();
        int __id4 = titleForQuestions != null ? __ID_titleForQuestions : 0;
        // First part of the put: string properties, not yet complete
        collect400000(this.cursor, 0L, 1, __id, transactionId, __id2, supervisorName, __id3, operatorName,
                __id4, __id4 != 0 ? titleForQuestionsConverter.convertToDatabaseValue(titleForQuestions) : null);

        JsonArray customFields = entity.getCustomFields();
        int __id5 = customFields != null ? __ID_customFields : 0;
        JsonArray properties = entity.getProperties();
        int __id6 = properties != null ? __ID_properties : 0;
        JsonArray questions = entity.getQuestions();
        int __id7 = questions != null ? __ID_questions : 0;

        // Final part of the put: remaining properties and the to-one relation id
        long id = collect313311(this.cursor, entity.getDatabaseId(), 2, __id5, __id5 != 0 ? customFieldsConverter.convertToDatabaseValue(customFields) : null,
                        __id6, __id6 != 0 ? propertiesConverter.convertToDatabaseValue(properties) : null,
                        __id7, __id7 != 0 ? questionsConverter.convertToDatabaseValue(questions) : null, 0, null,
                        __ID_manualDeviceIdentifiersId, entity.manualDeviceIdentifiers.getTargetId(), 0, 0L, 0, 0L,
                        0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The id is written back before the to-many updates, because those links refer to this
        // entity's id.
        entity.setDatabaseId(id);

        // Runs only after the id is assigned; each checkApplyToManyToDb then writes pending list
        // changes of cases, checks, items and sets.
        attachEntity(entity);
        checkApplyToManyToDb(entity.cases, TestCaseConfigEntity.class);
        checkApplyToManyToDb(entity.checks, CheckConfigEntity.class);
        checkApplyToManyToDb(entity.items, ConfigItemEntity.class);
        checkApplyToManyToDb(entity.sets, TestSetConfigEntity.class);
        return id;
    }

    /**
     * Gives the entity a reference to the store it was written through, so its relations can later
     * be resolved against that store.
     */
    private void attachEntity(OperationConfigurationEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
