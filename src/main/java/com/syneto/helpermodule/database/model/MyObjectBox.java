/*
 * Describes every persisted entity type to the ObjectBox database and hands back a store builder
 * that knows both the schema and the generated entity classes. builder() calls getModel(), which
 * seeds the highest entity, index and relation ids and then runs one buildEntity method per entity
 * to declare its properties, to-one links and standalone to-many relations. Each of those methods
 * starts an entity on the shared ModelBuilder, adds its parts, and closes it with entityDone
 * before the next one begins. The serialized model bytes from ModelBuilder.build() go into the
 * BoxStoreBuilder constructor, and builder() then registers the 34 generated `_` meta classes, in
 * the same order as getModel.
 */
package com.syneto.helpermodule.database.model;

import com.syneto.helpermodule.database.model.onlineConfig.CheckConfigEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.ConfigCredentialsEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.GradingItemConfigNewEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.ManualDeviceIdentifiersEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.OperationEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.SessionConfigurationEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.SiteDetailsDataEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.SiteGroupDataEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.TestCaseConfigEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.TestSetConfigEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.TestSetOptionsEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.UserIdentificationEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.UserIdentificationPropertiesEntity_;
import com.syneto.helpermodule.database.model.onlineConfig.UserInformationEntity_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

// ObjectBox model: entity, property, index and relation ids must stay stable across releases.
public class MyObjectBox {

    /**
     * Entry point for opening the store. It returns a configured but not yet built
     * BoxStoreBuilder, so the caller can add options such as a directory or context and then call
     * build(). Each call rebuilds the model bytes from scratch, because getModel keeps no cached
     * copy.
     */
    public static BoxStoreBuilder builder() {
        // The model bytes have to exist before any entity is registered, because the
        // BoxStoreBuilder constructor takes them; the entity names registered below must match the
        // names declared in getModel.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each __INSTANCE is the generated EntityInfo for one entity, holding its properties and
        // the cursor factory that reads and writes objects. An entity declared in getModel but not
        // registered here would have no Java binding in the store.
        builder.entity(BranchData_.__INSTANCE);
        builder.entity(CheckConfigEntity_.__INSTANCE);
        builder.entity(ConfigCredentialsEntity_.__INSTANCE);
        builder.entity(ConfigItemEntity_.__INSTANCE);
        builder.entity(CredentialsEntity_.__INSTANCE);
        builder.entity(ExtraInfoEntity_.__INSTANCE);
        builder.entity(GradingItemConfigNewEntity_.__INSTANCE);
        builder.entity(LayoutInfoEntity_.__INSTANCE);
        builder.entity(LicenseConfigCredentialsEntity_.__INSTANCE);
        builder.entity(LicenseConfigurationEntity_.__INSTANCE);
        builder.entity(ManualDeviceIdentifiersEntity_.__INSTANCE);
        builder.entity(OnlineConfigEntity_.__INSTANCE);
        builder.entity(OperationConfigurationDetailsEntity_.__INSTANCE);
        builder.entity(OperationConfigurationEntity_.__INSTANCE);
        builder.entity(OperationEntity_.__INSTANCE);
        builder.entity(OptionsEntity_.__INSTANCE);
        builder.entity(SessionConfigurationEntity_.__INSTANCE);
        builder.entity(SessionData_.__INSTANCE);
        builder.entity(SiteDetailsDataEntity_.__INSTANCE);
        builder.entity(SiteGroupDataEntity_.__INSTANCE);
        builder.entity(TestCaseConfigEntity_.__INSTANCE);
        builder.entity(TestCaseDataDataEntity_.__INSTANCE);
        builder.entity(TestCaseDataEntity_.__INSTANCE);
        builder.entity(TestCaseIssueDataEntity_.__INSTANCE);
        builder.entity(TestCaseItemRowEntity_.__INSTANCE);
        builder.entity(TestCaseSolutionEntity_.__INSTANCE);
        builder.entity(TestCaseStatusEntity_.__INSTANCE);
        builder.entity(TestSetConfigEntity_.__INSTANCE);
        builder.entity(TestSetItemRowEntity_.__INSTANCE);
        builder.entity(TestSetOptionsEntity_.__INSTANCE);
        builder.entity(TestSetStatusEntity_.__INSTANCE);
        builder.entity(UserIdentificationEntity_.__INSTANCE);
        builder.entity(UserIdentificationPropertiesEntity_.__INSTANCE);
        builder.entity(UserInformationEntity_.__INSTANCE);
        // The builder goes back unbuilt; opening the store is left to the caller.
        return builder;
    }

    /**
     * Produces the schema as the byte array that BoxStoreBuilder expects. The three last*Id calls
     * come first so the builder knows the highest id handed out so far of each kind. The entity
     * methods follow, and ModelBuilder.build() serializes the result.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity id 39 with this uid is LayoutInfoEntity, the highest entity id in use. Ids 4, 12,
        // 22, 26 and 27 are below it and appear nowhere in this model; they must not be reused. A
        // new entity therefore takes 40 with a fresh uid, and this line must then name 40 and that
        // uid.
        modelBuilder.lastEntityId(39, 1009179235533152518L);
        // Index 109 is the one on OperationConfigurationDetailsEntity.secondLayoutInfoId. Index
        // ids are unique across all entities, not per entity, so the next index anywhere in the
        // model takes 110.
        modelBuilder.lastIndexId(109, 2416403823393351804L);
        // Relation 17 is OperationConfigurationDetailsEntity.savedDisplayTestCasesStatus.
        // Standalone relation ids also count across the whole model; 14 and 15 appear nowhere
        // here, so the next relation takes 18.
        modelBuilder.lastRelationId(17, 6821919001409131944L);
        // Each call opens an entity on the shared modelBuilder and closes it with entityDone, so
        // the calls must stay sequential and none may be nested inside another.
        buildEntityBranchData(modelBuilder);
        buildEntityCheckConfigEntity(modelBuilder);
        buildEntityConfigCredentialsEntity(modelBuilder);
        buildEntityConfigItemEntity(modelBuilder);
        buildEntityCredentialsEntity(modelBuilder);
        buildEntityExtraInfoEntity(modelBuilder);
        buildEntityGradingItemConfigNewEntity(modelBuilder);
        buildEntityLayoutInfoEntity(modelBuilder);
        buildEntityLicenseConfigCredentialsEntity(modelBuilder);
        buildEntityLicenseConfigurationEntity(modelBuilder);
        buildEntityManualDeviceIdentifiersEntity(modelBuilder);
        buildEntityOnlineConfigEntity(modelBuilder);
        buildEntityOperationConfigurationDetailsEntity(modelBuilder);
        buildEntityOperationConfigurationEntity(modelBuilder);
        buildEntityOperationEntity(modelBuilder);
        buildEntityOptionsEntity(modelBuilder);
        buildEntitySessionConfigurationEntity(modelBuilder);
        buildEntitySessionData(modelBuilder);
        buildEntitySiteDetailsDataEntity(modelBuilder);
        buildEntitySiteGroupDataEntity(modelBuilder);
        buildEntityTestCaseConfigEntity(modelBuilder);
        buildEntityTestCaseDataDataEntity(modelBuilder);
        buildEntityTestCaseDataEntity(modelBuilder);
        buildEntityTestCaseIssueDataEntity(modelBuilder);
        buildEntityTestCaseItemRowEntity(modelBuilder);
        buildEntityTestCaseSolutionEntity(modelBuilder);
        buildEntityTestCaseStatusEntity(modelBuilder);
        buildEntityTestSetConfigEntity(modelBuilder);
        buildEntityTestSetItemRowEntity(modelBuilder);
        buildEntityTestSetOptionsEntity(modelBuilder);
        buildEntityTestSetStatusEntity(modelBuilder);
        buildEntityUserIdentificationEntity(modelBuilder);
        buildEntityUserIdentificationPropertiesEntity(modelBuilder);
        buildEntityUserInformationEntity(modelBuilder);
        // Serializes everything declared above into the model bytes. The store compares these ids
        // and uids with the schema already on disk to decide whether a name is an existing entity
        // or property or a new one.
        return modelBuilder.build();
    }

    /**
     * BranchData holds only scalar columns and has no links to other entities. It is also built
     * without entity flag 1.
     */
    private static void buildEntityBranchData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BranchData");
        // id(1, uid) fixes this entity's id and uid. lastPropertyId(11, uid) repeats the id and
        // uid of the highest property, which here is databaseId, so a newly added column would
        // take id 12.
        entityBuilder.id(1, 2055272407082125314L).lastPropertyId(11, 3897718383300254170L);
        // The second argument is the ObjectBox PropertyType code. Those used in this model are 1
        // Bool, 5 Int, 6 Long, 7 Float, 9 String, 11 Relation and 30 StringVector.
        entityBuilder.property("clickedBranchLink", 1).id(1, 8080476822997973099L);
        entityBuilder.property("qr", 5).id(2, 8072923379943141345L);
        entityBuilder.property("siteId", 9).id(3, 6211618661832339858L);
        entityBuilder.property("referringLink", 9).id(4, 6159985980587189611L);
        entityBuilder.property("contentUrl", 9).id(5, 8511002290465815657L);
        entityBuilder.property("contentId", 9).id(6, 8874391467021183975L);
        entityBuilder.property("contentKey", 9).id(7, 1985246504100914546L);
        entityBuilder.property("roomId", 9).id(8, 2955262811976859781L);
        entityBuilder.property("sessionId", 9).id(9, 1173238477701871897L);
        entityBuilder.property("key", 9).id(10, 3606510521606130669L);
        // Type 6 (Long) with property flag 1 (ID) marks databaseId as the object key. Every entity
        // in this model keys on a databaseId declared this way; the separate "id" columns that
        // some entities have are ordinary data.
        entityBuilder.property("databaseId", 6).id(11, 3897718383300254170L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * CheckConfigEntity pairs an int id with a to-one link to an OptionsEntity. It is the target
     * of the standalone "checks" relations from both OperationConfigurationEntity (relation 4) and
     * OperationConfigurationDetailsEntity (relation 13).
     */
    private static void buildEntityCheckConfigEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CheckConfigEntity");
        entityBuilder.id(3, 1394176786561798013L).lastPropertyId(3, 9001719889582482219L);
        // Entity flag 1 is USE_NO_ARG_CONSTRUCTOR, so objects of this class are created with the
        // no-argument constructor and then filled property by property.
        entityBuilder.flags(1);
        // A plain Int column. It is not the key; databaseId on the next line is.
        entityBuilder.property("id", 5).id(1, 4925573566049234846L);
        entityBuilder.property("databaseId", 6).id(2, 600766060895956001L).flags(1);
        // This four-argument form declares a to-one link: it stores the target key in "optionsId",
        // names the target entity "OptionsEntity", and names "options" as the ToOne field that
        // owns the value. Type 11 is Relation, and flags 1544 = 1024 + 512 + 8, that is VIRTUAL
        // (no field of its own in the class), INDEX_PARTIAL_SKIP_ZERO (unset links with key 0 are
        // left out of the index) and INDEXED. indexId(1, …) is that index's model-wide id.
        entityBuilder.property("optionsId", "OptionsEntity", "options", 11).id(3, 9001719889582482219L).flags(1544).indexId(1, 6688995307114527003L);
        entityBuilder.entityDone();
    }

    /**
     * ConfigCredentialsEntity is the target of six to-one links from OnlineConfigEntity and three
     * from SessionConfigurationEntity. Each link keeps its own key column and index, so one
     * credentials row may be referenced from several places.
     */
    private static void buildEntityConfigCredentialsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ConfigCredentialsEntity");
        entityBuilder.id(5, 8467645209962278262L).lastPropertyId(3, 6989500839570854630L);
        entityBuilder.property("key", 9).id(1, 6056738581161980398L);
        entityBuilder.property("clientId", 9).id(2, 4320106666425801730L);
        entityBuilder.property("databaseId", 6).id(3, 6989500839570854630L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * ConfigItemEntity has the same shape as CheckConfigEntity. It is the target of the "items"
     * relations 1 and 5.
     */
    private static void buildEntityConfigItemEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ConfigItemEntity");
        entityBuilder.id(6, 1145360904500456500L).lastPropertyId(3, 7132345166557603218L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 5).id(1, 1327794697365143239L);
        entityBuilder.property("databaseId", 6).id(2, 406250938684260519L).flags(1);
        // Index id 2 is a different index from index 1 on CheckConfigEntity, even though both
        // index a column named optionsId that points to OptionsEntity.
        entityBuilder.property("optionsId", "OptionsEntity", "options", 11).id(3, 7132345166557603218L).flags(1544).indexId(2, 5224583044074688065L);
        entityBuilder.entityDone();
    }

    /**
     * CredentialsEntity's "id" is type 9, a String. In CheckConfigEntity, ConfigItemEntity,
     * GradingItemConfigNewEntity, TestCaseConfigEntity and TestSetConfigEntity a column of the
     * same name is an Int. It is the target of the tradeIn, grading and workflow credential links
     * in SessionConfigurationEntity.
     */
    private static void buildEntityCredentialsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CredentialsEntity");
        entityBuilder.id(7, 1409068689914699508L).lastPropertyId(3, 5161860773485520448L);
        entityBuilder.property("key", 9).id(1, 4493404446331223927L);
        entityBuilder.property("id", 9).id(2, 1742579801292392334L);
        entityBuilder.property("databaseId", 6).id(3, 5161860773485520448L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * ExtraInfoEntity is reached through TestCaseStatusEntity.extraInfoId.
     * batteryPerformancePercentage is type 7, a Float.
     */
    private static void buildEntityExtraInfoEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ExtraInfoEntity");
        entityBuilder.id(28, 994541692901039360L).lastPropertyId(3, 4010741138839502912L);
        entityBuilder.property("batteryPerformancePercentage", 7).id(1, 4097833481841857320L);
        entityBuilder.property("showGraph", 1).id(2, 18590654722476288L);
        entityBuilder.property("databaseId", 6).id(3, 4010741138839502912L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * GradingItemConfigNewEntity has only an Int id and the key. Rows are reached through the
     * standalone "gradingItems" relation 2 from OperationConfigurationDetailsEntity.
     */
    private static void buildEntityGradingItemConfigNewEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GradingItemConfigNewEntity");
        entityBuilder.id(8, 5281251071793285052L).lastPropertyId(2, 3945347344494048343L);
        entityBuilder.property("id", 5).id(1, 5465715420720365432L);
        entityBuilder.property("databaseId", 6).id(2, 3945347344494048343L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * LayoutInfoEntity has the highest entity id, 39, which is why lastEntityId repeats id and
     * uid. OperationConfigurationDetailsEntity links to it twice, through firstLayoutInfoId and
     * secondLayoutInfoId.
     */
    private static void buildEntityLayoutInfoEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LayoutInfoEntity");
        entityBuilder.id(39, 1009179235533152518L).lastPropertyId(6, 7240925833653579655L);
        entityBuilder.property("screenResolution", 9).id(1, 7614874199808636032L);
        entityBuilder.property("state", 9).id(2, 1293048635161646240L);
        entityBuilder.property("orientation", 9).id(3, 4270431849384620942L);
        entityBuilder.property("occlusionType", 9).id(4, 1306241824792570370L);
        // Property flag 2 is NON_PRIMITIVE_TYPE: the Java field is a boxed Boolean rather than
        // boolean, so it can be null. Likewise the Int columns with flag 2 are Integer fields, and
        // requiredDeviceIdentifiers carries the flag on its StringVector.
        entityBuilder.property("isSeparating", 1).id(5, 5055378917575058804L).flags(2);
        entityBuilder.property("databaseId", 6).id(6, 7240925833653579655L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * LicenseConfigCredentialsEntity is only the target of OnlineConfigEntity.licApiCredentialsId;
     * it holds four String columns and the key.
     */
    private static void buildEntityLicenseConfigCredentialsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LicenseConfigCredentialsEntity");
        entityBuilder.id(9, 5530489303741858349L).lastPropertyId(5, 3521753716862005053L);
        entityBuilder.property("key", 9).id(1, 6909734381079998224L);
        entityBuilder.property("clientId", 9).id(2, 1380162162277035059L);
        entityBuilder.property("productId", 9).id(3, 4927157262302219422L);
        entityBuilder.property("customerId", 9).id(4, 7207736499243232417L);
        entityBuilder.property("databaseId", 6).id(5, 3521753716862005053L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * LicenseConfigurationEntity is the target of SessionConfigurationEntity.licenseId. Its column
     * names partly overlap with LicenseConfigCredentialsEntity, but the two entities have separate
     * ids and uids and share nothing.
     */
    private static void buildEntityLicenseConfigurationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LicenseConfigurationEntity");
        entityBuilder.id(10, 4301595316476398036L).lastPropertyId(5, 1441337362960276280L);
        entityBuilder.property("productId", 9).id(1, 6841756202103362750L);
        entityBuilder.property("license", 9).id(2, 4113734089297490254L);
        entityBuilder.property("customerId", 9).id(3, 5222396115153956579L);
        entityBuilder.property("solutionId", 9).id(4, 343214163010922850L);
        entityBuilder.property("databaseId", 6).id(5, 1441337362960276280L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * ManualDeviceIdentifiersEntity holds String identifiers. Both OnlineConfigEntity and
     * OperationConfigurationEntity link to it, each through its own manualDeviceIdentifiersId
     * column and index (91 and 24).
     */
    private static void buildEntityManualDeviceIdentifiersEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ManualDeviceIdentifiersEntity");
        entityBuilder.id(11, 8140123892017860796L).lastPropertyId(4, 6189538453069418716L);
        entityBuilder.property("imei", 9).id(1, 9156466864426427006L);
        entityBuilder.property("imei2", 9).id(2, 8629617067196258318L);
        entityBuilder.property("sn", 9).id(3, 4284461302130998153L);
        entityBuilder.property("databaseId", 6).id(4, 6189538453069418716L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * OnlineConfigEntity is the widest entity. It has 18 scalar columns, ten to-one links to site,
     * credentials, device identifier and user rows, and one standalone to-many list of operations.
     */
    private static void buildEntityOnlineConfigEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OnlineConfigEntity");
        // lastPropertyId is 59, but the highest id used below is 48; ids 19–38 and 49–59 appear on
        // no property here. None of them may be reused, so the next column takes 60 and this line
        // must be updated to it.
        entityBuilder.id(37, 6854337185155185173L).lastPropertyId(59, 7654609760104013301L);
        entityBuilder.flags(1);
        entityBuilder.property("type", 9).id(1, 3099340497366129202L);
        entityBuilder.property("bootstrapUrl", 9).id(2, 5904499471362376861L);
        entityBuilder.property("workflowId", 9).id(3, 8992909801621961548L);
        entityBuilder.property("connectionId", 9).id(4, 1086153362383354613L);
        entityBuilder.property("productId", 9).id(5, 1658652734194259943L);
        entityBuilder.property("customerId", 9).id(6, 8644514689201631158L);
        // Type 30 is StringVector, a list of strings stored in a single column.
        entityBuilder.property("requiredDeviceIdentifiers", 30).id(7, 6177521087536353517L).flags(2);
        entityBuilder.property("language", 9).id(8, 1234723172323432355L);
        entityBuilder.property("piceaOneReturnUrl", 9).id(9, 808324426747740371L);
        entityBuilder.property("finalized", 1).id(10, 9020941549191495512L);
        entityBuilder.property("sessionId", 9).id(11, 9006327826799897599L);
        entityBuilder.property("emailTemplateUrl", 9).id(12, 8754199282995428482L);
        entityBuilder.property("completionEmailOptional", 1).id(13, 7821947585887544191L);
        entityBuilder.property("webflowURL", 9).id(14, 4036321401767597907L);
        entityBuilder.property("workflowName", 9).id(15, 2955660512729101477L);
        // channelType is type 5 with flag 2, an Integer field that may be null.
        entityBuilder.property("channelType", 5).id(16, 8016324695476019829L).flags(2);
        // cacheDate is stored as a plain Long (type 6), not as the Date type (10), so any
        // conversion to a time value is done by the code that reads it.
        entityBuilder.property("cacheDate", 6).id(17, 5916200899171460068L);
        entityBuilder.property("databaseId", 6).id(18, 1592947781177031166L).flags(1);
        // The to-one key columns take ids 39–48, above every scalar column, each with its own
        // index between 82 and 91. The listing order does not have to follow id order; siteId (39)
        // comes before userInformationId (40), which is listed last.
        entityBuilder.property("siteId", "SiteDetailsDataEntity", "site", 11).id(39, 6741284415104029149L).flags(1544).indexId(82, 6052551167187983745L);
        entityBuilder.property("licApiCredentialsId", "LicenseConfigCredentialsEntity", "licApiCredentials", 11).id(41, 2223703664600082845L).flags(1544).indexId(84, 6316896015228094952L);
        // deviceApiCredentialsId and the five links after it all point at ConfigCredentialsEntity.
        // They differ only in column name, property id and index id, so renaming one of them
        // without keeping its id and uid would be read as a new column.
        entityBuilder.property("deviceApiCredentialsId", "ConfigCredentialsEntity", "deviceApiCredentials", 11).id(42, 4280818617217498800L).flags(1544).indexId(85, 7691073716037213993L);
        entityBuilder.property("reportingApiCredentialsId", "ConfigCredentialsEntity", "reportingApiCredentials", 11).id(43, 8541947018520951182L).flags(1544).indexId(86, 5913983948263190437L);
        entityBuilder.property("tradeInApiCredentialsId", "ConfigCredentialsEntity", "tradeInApiCredentials", 11).id(44, 671858779997852167L).flags(1544).indexId(87, 380438370922857855L);
        entityBuilder.property("gradingApiCredentialsId", "ConfigCredentialsEntity", "gradingApiCredentials", 11).id(45, 8218270924564041941L).flags(1544).indexId(88, 8000830357549678230L);
        entityBuilder.property("workflowApiCredentialsId", "ConfigCredentialsEntity", "workflowApiCredentials", 11).id(46, 7897204408978456978L).flags(1544).indexId(89, 3118476598374386512L);
        entityBuilder.property("graphApiCredentialsId", "ConfigCredentialsEntity", "graphApiCredentials", 11).id(47, 8249754864642515790L).flags(1544).indexId(90, 4358885969447854084L);
        entityBuilder.property("manualDeviceIdentifiersId", "ManualDeviceIdentifiersEntity", "manualDeviceIdentifiers", 11).id(48, 1154880223041447865L).flags(1544).indexId(91, 5465050358494872995L);
        // Listed last but holds property id 40, between siteId (39) and licApiCredentialsId (41).
        // The position of a line here has no effect on the id.
        entityBuilder.property("userInformationId", "UserInformationEntity", "userInformation", 11).id(40, 2363443732257710671L).flags(1544).indexId(83, 6446063483410776681L);
        // Declares standalone to-many relation 16 named "operations". The last two arguments, 38
        // and its uid, are OperationEntity's entity id and uid, and they must match that entity's
        // own id line.
        entityBuilder.relation("operations", 16, 8205555366250214508L, 38, 6769584735370124252L);
        entityBuilder.entityDone();
    }

    /**
     * OperationConfigurationDetailsEntity carries run-time state, such as queues, the current test
     * set and test case, and foldable-test progress. It has four to-one links and five standalone
     * to-many relations.
     */
    private static void buildEntityOperationConfigurationDetailsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OperationConfigurationDetailsEntity");
        // Property ids 11, 12, 13, 16, 25 and 26 are below the last id of 28 but appear on no
        // property here; they stay unused. A new column takes 29.
        entityBuilder.id(13, 4426851235202974037L).lastPropertyId(28, 8227788532922545571L);
        entityBuilder.flags(1);
        entityBuilder.property("type", 5).id(1, 5249519806612929822L);
        entityBuilder.property("uuid", 9).id(2, 6404466265380880151L);
        // Id 15 is listed third, after ids 1 and 2 and before 3; property ids are only unique
        // numbers, not positions.
        entityBuilder.property("isRunning", 1).id(15, 174854288001060180L);
        entityBuilder.property("allTestSetsDone", 1).id(17, 575483614710982390L);
        entityBuilder.property("databaseId", 6).id(3, 8261615545869159825L).flags(1);
        entityBuilder.property("testSetQueue", 9).id(5, 8994117316464635080L).flags(2);
        // currentTestSet and currentTestCase are Int columns with flag 2, so they are Integer
        // fields where null can mean that nothing is selected.
        entityBuilder.property("currentTestSet", 5).id(6, 1678914184287824516L).flags(2);
        entityBuilder.property("selectedTestCasesQueue", 9).id(7, 7837951915654224610L).flags(2);
        entityBuilder.property("groupTestCases", 9).id(8, 475615272295974795L).flags(2);
        entityBuilder.property("currentTestCase", 5).id(9, 8495248092010929333L).flags(2);
        entityBuilder.property("testSets", 9).id(10, 2533346940017048385L).flags(2);
        entityBuilder.property("isFoldableTestNeeded", 1).id(18, 2374205008734898601L);
        entityBuilder.property("waitForFoldingStateChange", 1).id(19, 8797456815226293502L);
        entityBuilder.property("startedDisplayFinished", 1).id(20, 5025833424208234344L);
        entityBuilder.property("foldableTotalProgress", 7).id(21, 3134924168388343138L);
        entityBuilder.property("startedFoldState", 5).id(22, 8929014955800745401L);
        entityBuilder.property("rerunUsed", 1).id(23, 7374887923712692835L);
        entityBuilder.property("firstOpenedActivityName", 9).id(24, 3074650383137778918L);
        // A to-one link back to the OperationConfigurationEntity this detail row belongs to,
        // indexed under index id 23.
        entityBuilder.property("configurationId", "OperationConfigurationEntity", "configuration", 11).id(4, 8106238379621099155L).flags(1544).indexId(23, 4499803451271136210L);
        entityBuilder.property("firstDisplayTestSetStatusId", "TestSetStatusEntity", "firstDisplayTestSetStatus", 11).id(14, 4128617886648212559L).flags(1544).indexId(103, 6986197727574565131L);
        // firstLayoutInfoId and secondLayoutInfoId both target LayoutInfoEntity, using separate
        // columns and indexes (108 and 109). The second one holds the model's highest index id.
        entityBuilder.property("firstLayoutInfoId", "LayoutInfoEntity", "firstLayoutInfo", 11).id(27, 7978712582201375502L).flags(1544).indexId(108, 8483705560617325925L);
        entityBuilder.property("secondLayoutInfoId", "LayoutInfoEntity", "secondLayoutInfo", 11).id(28, 8227788532922545571L).flags(1544).indexId(109, 2416403823393351804L);
        // relation(name, relationId, relationUid, targetEntityId, targetEntityUid). "items" is
        // relation 1 to entity 6, which is ConfigItemEntity; "gradingItems" goes to 8,
        // testSetOptions to 21 and checks to 3.
        entityBuilder.relation("items", 1, 632434937340101353L, 6, 1145360904500456500L);
        entityBuilder.relation("gradingItems", 2, 1768591617968896947L, 8, 5281251071793285052L);
        entityBuilder.relation("testSetOptions", 12, 6244935706323177103L, 21, 2671534039715597075L);
        entityBuilder.relation("checks", 13, 4595954518583699161L, 3, 1394176786561798013L);
        // Relation 17 to entity 34 (TestCaseStatusEntity) is the highest relation id, which is why
        // lastRelationId repeats it.
        entityBuilder.relation("savedDisplayTestCasesStatus", 17, 6821919001409131944L, 34, 8554499954379918124L);
        entityBuilder.entityDone();
    }

    /**
     * OperationConfigurationEntity holds operator and transaction data, some text columns with
     * flag 2, one to-one link to manual device identifiers, and four standalone to-many lists.
     */
    private static void buildEntityOperationConfigurationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OperationConfigurationEntity");
        entityBuilder.id(14, 4704603541166465209L).lastPropertyId(9, 3640804981921272536L);
        entityBuilder.flags(1);
        entityBuilder.property("transactionId", 9).id(1, 2961247737575507578L);
        entityBuilder.property("supervisorName", 9).id(2, 1711228480839780005L);
        entityBuilder.property("operatorName", 9).id(3, 2540257915681669753L);
        entityBuilder.property("titleForQuestions", 9).id(4, 8766459471977349548L).flags(2);
        entityBuilder.property("customFields", 9).id(5, 2147098837768063972L).flags(2);
        entityBuilder.property("properties", 9).id(6, 2963713690086792041L).flags(2);
        entityBuilder.property("questions", 9).id(7, 794351757224401391L).flags(2);
        entityBuilder.property("databaseId", 6).id(8, 1464624684323603077L).flags(1);
        // A to-one link to ManualDeviceIdentifiersEntity with index 24, independent of the one on
        // OnlineConfigEntity.
        entityBuilder.property("manualDeviceIdentifiersId", "ManualDeviceIdentifiersEntity", "manualDeviceIdentifiers", 11).id(9, 3640804981921272536L).flags(1544).indexId(24, 4335725925481261536L);
        // Relation 3 "cases" targets entity 19 (TestCaseConfigEntity), and relation 6 "sets"
        // targets entity 20 (TestSetConfigEntity).
        entityBuilder.relation("cases", 3, 1095903402963457715L, 19, 6045146054468926972L);
        // This "checks" (relation 4) and "items" (relation 5) point at the same entities as
        // relations 13 and 1 on OperationConfigurationDetailsEntity. They are still separate
        // relations with separate link data, so adding a row to one list does not add it to the
        // other.
        entityBuilder.relation("checks", 4, 6806646208964675337L, 3, 1394176786561798013L);
        entityBuilder.relation("items", 5, 4169401563917977986L, 6, 1145360904500456500L);
        entityBuilder.relation("sets", 6, 5241994574881418591L, 20, 7872793192992934144L);
        entityBuilder.entityDone();
    }

    /**
     * OperationEntity is the element type of OnlineConfigEntity.operations. Each row names a type
     * and connection and links to one OperationConfigurationEntity.
     */
    private static void buildEntityOperationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OperationEntity");
        entityBuilder.id(38, 6769584735370124252L).lastPropertyId(4, 8545950033475723736L);
        entityBuilder.flags(1);
        entityBuilder.property("type", 9).id(1, 8168895380308085992L);
        entityBuilder.property("connectionId", 9).id(2, 2305491111485994474L);
        entityBuilder.property("databaseId", 6).id(3, 5195272748569792672L).flags(1);
        // Index 105 belongs to this link alone, even though OperationConfigurationDetailsEntity
        // also has a configurationId pointing at the same target entity.
        entityBuilder.property("configurationId", "OperationConfigurationEntity", "configuration", 11).id(4, 8545950033475723736L).flags(1544).indexId(105, 6990589452502298123L);
        entityBuilder.entityDone();
    }

    /**
     * OptionsEntity holds per-test options as Bool, Int and String columns, with no links of its
     * own. CheckConfig, ConfigItem, TestCaseConfig and TestCaseStatus entities all link to it
     * through optionsId.
     */
    private static void buildEntityOptionsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OptionsEntity");
        entityBuilder.id(15, 5220785601817130504L).lastPropertyId(21, 6785779473195202520L);
        entityBuilder.property("isBlocking", 1).id(1, 3457139925632699008L);
        entityBuilder.property("stopOnFailure", 1).id(2, 56166744019926235L);
        entityBuilder.property("client", 9).id(3, 953228497623304194L);
        entityBuilder.property("executionType", 9).id(4, 8973712547542269569L);
        // touch_pattern_type holds id 21 yet is listed fifth. Id 20 appears on no property, and
        // databaseId is 19, so the next column takes 22.
        entityBuilder.property("touch_pattern_type", 5).id(21, 6785779473195202520L);
        entityBuilder.property("isManual", 1).id(5, 7722802252650489437L);
        entityBuilder.property("phoneNumber", 9).id(6, 3152014800792919736L);
        entityBuilder.property("levelDrop", 5).id(7, 7484477298837430122L);
        entityBuilder.property("failureLevel", 5).id(8, 2493532542688545882L);
        entityBuilder.property("dataSaveInterval", 5).id(9, 3438738317881816212L);
        entityBuilder.property("minBatteryLevel", 5).id(10, 1566342258959657912L);
        entityBuilder.property("cpuLoad", 9).id(11, 4595688298885285975L);
        entityBuilder.property("skipAnalysis", 1).id(12, 665298079056461617L);
        entityBuilder.property("allowCharger", 1).id(13, 7338438386200000963L);
        entityBuilder.property("showBatteryGraph", 1).id(14, 6267889212813529955L);
        // grade2limit to grade5limit are four independent Int columns; the model places no
        // ordering or range rule between them.
        entityBuilder.property("grade2limit", 5).id(15, 1701073418697114420L);
        entityBuilder.property("grade3limit", 5).id(16, 4706920859648211895L);
        entityBuilder.property("grade4limit", 5).id(17, 7918688849153079713L);
        entityBuilder.property("grade5limit", 5).id(18, 6911171927356671789L);
        entityBuilder.property("databaseId", 6).id(19, 7321627429181875887L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * SessionConfigurationEntity uses every property id from 1 to 16 with no gaps. After six
     * scalar columns come nine to-one links, each with an index from 25 to 33.
     */
    private static void buildEntitySessionConfigurationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SessionConfigurationEntity");
        entityBuilder.id(16, 2693192089359681534L).lastPropertyId(16, 6765478217114204528L);
        entityBuilder.flags(1);
        entityBuilder.property("sessionId", 9).id(1, 5015006133204259914L);
        entityBuilder.property("workflowId", 9).id(2, 7881541089827130355L);
        entityBuilder.property("workflowName", 9).id(3, 8201991522191050401L);
        entityBuilder.property("language", 9).id(4, 8887918075004593598L);
        entityBuilder.property("workflowType", 9).id(5, 5943910941050135503L);
        // sensitiveDataPolicy is a Boolean field (flag 2), so it may be null rather than false.
        entityBuilder.property("sensitiveDataPolicy", 1).id(6, 4940216396776151955L).flags(2);
        entityBuilder.property("databaseId", 6).id(7, 8924548829713699323L).flags(1);
        entityBuilder.property("siteId", "SiteDetailsDataEntity", "site", 11).id(8, 4983574757476180848L).flags(1544).indexId(25, 2921550972502565450L);
        entityBuilder.property("userId", "UserInformationEntity", "user", 11).id(9, 8890251071848068925L).flags(1544).indexId(26, 1947110201756886333L);
        entityBuilder.property("licenseId", "LicenseConfigurationEntity", "license", 11).id(10, 300761125029196210L).flags(1544).indexId(27, 7736409923452765493L);
        // reportingId, deviceDatabaseId and graphApiCredentialsId target ConfigCredentialsEntity,
        // while the three links after them target CredentialsEntity. The two credential entities
        // have different columns, so they cannot be swapped without a schema change.
        entityBuilder.property("reportingId", "ConfigCredentialsEntity", "reporting", 11).id(11, 6731280155414125797L).flags(1544).indexId(28, 8654423431916599686L);
        entityBuilder.property("deviceDatabaseId", "ConfigCredentialsEntity", "deviceDatabase", 11).id(12, 5087161219572503947L).flags(1544).indexId(29, 7799185263835992511L);
        entityBuilder.property("graphApiCredentialsId", "ConfigCredentialsEntity", "graphApiCredentials", 11).id(13, 4656397149333918936L).flags(1544).indexId(30, 6290131866446556070L);
        entityBuilder.property("tradeInCredentialsId", "CredentialsEntity", "tradeInCredentials", 11).id(14, 4505588578867272486L).flags(1544).indexId(31, 4593117831224189466L);
        entityBuilder.property("gradingApiCredentialsId", "CredentialsEntity", "gradingApiCredentials", 11).id(15, 183998329686484158L).flags(1544).indexId(32, 1448818875368759287L);
        entityBuilder.property("workflowApiCredentialsId", "CredentialsEntity", "workflowApiCredentials", 11).id(16, 6765478217114204528L).flags(1544).indexId(33, 6735187203422455257L);
        entityBuilder.entityDone();
    }

    /**
     * SessionData is a small String-only entity with no links. It reuses some column names from
     * BranchData (sessionId, roomId, key) but with its own uids.
     */
    private static void buildEntitySessionData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SessionData");
        entityBuilder.id(2, 4970567270738915704L).lastPropertyId(4, 2266096904730556576L);
        entityBuilder.property("sessionId", 9).id(1, 4018228876512972319L);
        entityBuilder.property("roomId", 9).id(2, 786928275856604092L);
        entityBuilder.property("key", 9).id(3, 1843607823698682030L);
        entityBuilder.property("databaseId", 6).id(4, 2266096904730556576L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * SiteDetailsDataEntity is the target of the "site" links in OnlineConfigEntity and
     * SessionConfigurationEntity, and it links on to one SiteGroupDataEntity.
     */
    private static void buildEntitySiteDetailsDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SiteDetailsDataEntity");
        entityBuilder.id(17, 2658446368016819288L).lastPropertyId(11, 4842394805415700177L);
        entityBuilder.flags(1);
        entityBuilder.property("siteId", 9).id(1, 5403021339201273322L);
        entityBuilder.property("siteUid", 9).id(2, 1962166618560932388L);
        entityBuilder.property("type", 5).id(3, 7002919062507215885L);
        entityBuilder.property("name", 9).id(4, 364351912505392618L);
        entityBuilder.property("address", 9).id(5, 8245762247336238654L);
        entityBuilder.property("region", 9).id(6, 219302202751187042L);
        entityBuilder.property("city", 9).id(7, 4581706345840459853L);
        entityBuilder.property("country", 9).id(8, 4782401710170224036L);
        entityBuilder.property("externalId", 9).id(9, 1446064948646118672L);
        entityBuilder.property("databaseId", 6).id(10, 554744334621886148L).flags(1);
        // A to-one link from the site to its group, using property id 11 (the entity's last) and
        // index 34.
        entityBuilder.property("siteGroupId", "SiteGroupDataEntity", "siteGroup", 11).id(11, 4842394805415700177L).flags(1544).indexId(34, 8228939243766095631L);
        entityBuilder.entityDone();
    }

    /**
     * SiteGroupDataEntity is a leaf entity with three columns and the key; it is reached only
     * through SiteDetailsDataEntity.siteGroupId.
     */
    private static void buildEntitySiteGroupDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SiteGroupDataEntity");
        entityBuilder.id(18, 7016144121086402659L).lastPropertyId(4, 2741479061070554625L);
        entityBuilder.property("groupUid", 9).id(1, 9017839056291349580L);
        entityBuilder.property("type", 5).id(2, 7705741269112443254L);
        entityBuilder.property("name", 9).id(3, 9166729014093379059L);
        entityBuilder.property("databaseId", 6).id(4, 2741479061070554625L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseConfigEntity is the target of relation 3 (OperationConfigurationEntity.cases) and
     * relation 7 (TestSetOptionsEntity.cases). It also links to its own OptionsEntity row.
     */
    private static void buildEntityTestCaseConfigEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseConfigEntity");
        entityBuilder.id(19, 6045146054468926972L).lastPropertyId(3, 2418827280216371910L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 5).id(1, 6320065846299361694L);
        entityBuilder.property("databaseId", 6).id(2, 4274412317259287274L).flags(1);
        entityBuilder.property("optionsId", "OptionsEntity", "options", 11).id(3, 2418827280216371910L).flags(1544).indexId(35, 394198477583070802L);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseDataDataEntity stores a value both as "json" (a String column with flag 2) and as a
     * plain "string". It is reached through TestCaseDataEntity.valueId.
     */
    private static void buildEntityTestCaseDataDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseDataDataEntity");
        entityBuilder.id(29, 5606158899419283639L).lastPropertyId(3, 157580938125950581L);
        entityBuilder.property("json", 9).id(1, 2565429641125636471L).flags(2);
        entityBuilder.property("string", 9).id(2, 4077718552330457500L);
        entityBuilder.property("databaseId", 6).id(3, 157580938125950581L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseDataEntity is the target of two standalone relations: 8
     * (TestCaseIssueDataEntity.issueData) and 11 (TestCaseStatusEntity.data).
     */
    private static void buildEntityTestCaseDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseDataEntity");
        entityBuilder.id(30, 4417204128423479106L).lastPropertyId(4, 7902781391059479425L);
        entityBuilder.flags(1);
        entityBuilder.property("type", 5).id(1, 3879814299019658745L);
        entityBuilder.property("format", 9).id(2, 2174661134294325808L);
        entityBuilder.property("databaseId", 6).id(3, 5605147591317065956L).flags(1);
        // The to-one link to the payload row, with index 59.
        entityBuilder.property("valueId", "TestCaseDataDataEntity", "value", 11).id(4, 7902781391059479425L).flags(1544).indexId(59, 4402634726740101355L);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseIssueDataEntity has no entity flag 1 but still owns a standalone relation, so the
     * two features are independent here.
     */
    private static void buildEntityTestCaseIssueDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseIssueDataEntity");
        entityBuilder.id(31, 5666787818595796136L).lastPropertyId(4, 7623278040395246348L);
        entityBuilder.property("issueId", 5).id(1, 97961178588459245L);
        entityBuilder.property("severity", 5).id(2, 7788403547400917833L);
        entityBuilder.property("description", 9).id(3, 435692994342290739L);
        entityBuilder.property("databaseId", 6).id(4, 7623278040395246348L).flags(1);
        // Relation 8 lists the TestCaseDataEntity rows (entity 30) attached to one issue.
        entityBuilder.relation("issueData", 8, 7618119734758930081L, 30, 4417204128423479106L);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseItemRowEntity and TestSetItemRowEntity declare the same ten columns with the same
     * types, flags and property ids, but every uid differs, so the store keeps them as two
     * separate tables.
     */
    private static void buildEntityTestCaseItemRowEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseItemRowEntity");
        entityBuilder.id(32, 3700391993866465617L).lastPropertyId(10, 5606571277523578506L);
        entityBuilder.property("displayProgress", 1).id(1, 1892549005322612021L);
        entityBuilder.property("testIconResourceID", 5).id(2, 7926194608556423191L);
        entityBuilder.property("resultIconResourceID", 5).id(3, 4218161623768546615L);
        entityBuilder.property("testName", 9).id(4, 7155851280845908825L);
        // testSetId and testCaseId are Integer fields (flag 2) that may be null, whereas
        // testSetResultId and testCaseResultId below are plain int.
        entityBuilder.property("testSetId", 5).id(5, 920948629540423369L).flags(2);
        entityBuilder.property("testCaseId", 5).id(6, 5877227838864590386L).flags(2);
        entityBuilder.property("testSetResultId", 5).id(7, 5730519340614768441L);
        entityBuilder.property("testCaseResultId", 5).id(8, 6598235794288366353L);
        entityBuilder.property("resultMessage", 9).id(9, 7381954336959653444L);
        entityBuilder.property("databaseId", 6).id(10, 5606571277523578506L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseSolutionEntity is a leaf entity with String columns and an int issueId. It is
     * reached through relation 10 from TestCaseStatusEntity.
     */
    private static void buildEntityTestCaseSolutionEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseSolutionEntity");
        entityBuilder.id(33, 6876204551346216357L).lastPropertyId(5, 843649655733989023L);
        entityBuilder.property("issueId", 5).id(1, 1916160650911241604L);
        entityBuilder.property("description", 9).id(2, 1980639122040714484L);
        entityBuilder.property("localization", 9).id(3, 1511913662356751265L);
        entityBuilder.property("solution", 9).id(4, 7743134402558669230L);
        entityBuilder.property("databaseId", 6).id(5, 843649655733989023L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * TestCaseStatusEntity records one test case's result and timing, links to its options and
     * extra info, and owns three lists: issues, solutions and data.
     * OperationConfigurationDetailsEntity.savedDisplayTestCasesStatus lists rows of this entity.
     */
    private static void buildEntityTestCaseStatusEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestCaseStatusEntity");
        entityBuilder.id(34, 8554499954379918124L).lastPropertyId(14, 4169527760581088908L);
        entityBuilder.flags(1);
        entityBuilder.property("caseId", 5).id(1, 2920416674388546702L);
        entityBuilder.property("timestamp", 9).id(2, 6256105108237225413L);
        entityBuilder.property("status", 5).id(3, 8546742175115857856L);
        entityBuilder.property("resultMessage", 9).id(4, 7199684670593078453L);
        entityBuilder.property("errorCodeValue", 5).id(5, 1925603691719234911L);
        entityBuilder.property("errorMessage", 9).id(6, 6205490244449241858L);
        entityBuilder.property("resultSourceValue", 5).id(7, 4995536907241338652L);
        entityBuilder.property("estimatedDuration", 5).id(8, 5551547019834703076L);
        entityBuilder.property("progress", 5).id(9, 5912034722981835480L);
        entityBuilder.property("elapsedTime", 5).id(10, 260021545121312665L);
        entityBuilder.property("stopOnFailure", 1).id(11, 712682276467722826L);
        // databaseId holds id 14 but is listed ahead of the link columns with ids 12 and 13. Ids 1
        // to 14 are all in use, so a new column takes 15.
        entityBuilder.property("databaseId", 6).id(14, 4169527760581088908L).flags(1);
        entityBuilder.property("optionsId", "OptionsEntity", "options", 11).id(12, 7580454585571902164L).flags(1544).indexId(60, 7480961137328634259L);
        entityBuilder.property("extraInfoId", "ExtraInfoEntity", "extraInfo", 11).id(13, 6623577111979547018L).flags(1544).indexId(61, 6245637077870877210L);
        // Relations 9, 10 and 11 target entities 31 (TestCaseIssueDataEntity), 33
        // (TestCaseSolutionEntity) and 30 (TestCaseDataEntity).
        entityBuilder.relation("issues", 9, 5032149928806244827L, 31, 5666787818595796136L);
        entityBuilder.relation("solutions", 10, 7909143039460079586L, 33, 6876204551346216357L);
        entityBuilder.relation("data", 11, 6730120662140863965L, 30, 4417204128423479106L);
        entityBuilder.entityDone();
    }

    /**
     * TestSetConfigEntity is the target of relation 6 (OperationConfigurationEntity.sets). It
     * pairs an Int id with one options link.
     */
    private static void buildEntityTestSetConfigEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestSetConfigEntity");
        entityBuilder.id(20, 7872793192992934144L).lastPropertyId(3, 4228104135136142512L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 5).id(1, 5403472330493330443L);
        entityBuilder.property("databaseId", 6).id(2, 5858169345538670270L).flags(1);
        // Unlike the other config entities, this optionsId points to TestSetOptionsEntity, not
        // OptionsEntity, under index 36.
        entityBuilder.property("optionsId", "TestSetOptionsEntity", "options", 11).id(3, 4228104135136142512L).flags(1544).indexId(36, 3118741420408030316L);
        entityBuilder.entityDone();
    }

    /**
     * TestSetItemRowEntity is a separate table with the same shape as TestCaseItemRowEntity;
     * changing one does not change the other.
     */
    private static void buildEntityTestSetItemRowEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestSetItemRowEntity");
        entityBuilder.id(35, 1157138281741378700L).lastPropertyId(10, 2326847572551810984L);
        entityBuilder.property("displayProgress", 1).id(1, 1954135794182065414L);
        entityBuilder.property("testIconResourceID", 5).id(2, 3871876283397920453L);
        entityBuilder.property("resultIconResourceID", 5).id(3, 7820032787333959696L);
        entityBuilder.property("testName", 9).id(4, 4955844985281931350L);
        entityBuilder.property("testSetId", 5).id(5, 3720020652927912649L).flags(2);
        entityBuilder.property("testCaseId", 5).id(6, 3871034930325662847L).flags(2);
        entityBuilder.property("testSetResultId", 5).id(7, 7186758911859430358L);
        entityBuilder.property("testCaseResultId", 5).id(8, 6648805995687292430L);
        entityBuilder.property("resultMessage", 9).id(9, 5118556630665450169L);
        entityBuilder.property("databaseId", 6).id(10, 2326847572551810984L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * TestSetOptionsEntity is reached through relation 12
     * (OperationConfigurationDetailsEntity.testSetOptions) and through
     * TestSetConfigEntity.optionsId. It lists its own test cases through relation 7.
     */
    private static void buildEntityTestSetOptionsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestSetOptionsEntity");
        entityBuilder.id(21, 2671534039715597075L).lastPropertyId(4, 3980604134391512524L);
        // testSet has property id 4, the last id, and is listed first. The other three columns
        // keep ids 1 to 3.
        entityBuilder.property("testSet", 5).id(4, 3980604134391512524L);
        entityBuilder.property("sortById", 1).id(1, 3510140348110390754L);
        entityBuilder.property("client", 9).id(2, 1309832560678529974L);
        entityBuilder.property("databaseId", 6).id(3, 5673243506503672753L).flags(1);
        // Relation 7 "cases" targets entity 19, TestCaseConfigEntity, the same target as relation
        // 3 but with a separate list.
        entityBuilder.relation("cases", 7, 80665927251352982L, 19, 6045146054468926972L);
        entityBuilder.entityDone();
    }

    /**
     * TestSetStatusEntity holds a test set's progress and error as scalar columns. It is reached
     * through OperationConfigurationDetailsEntity.firstDisplayTestSetStatusId.
     */
    private static void buildEntityTestSetStatusEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TestSetStatusEntity");
        entityBuilder.id(36, 1101324773363535471L).lastPropertyId(6, 39166440465827498L);
        entityBuilder.property("testSetId", 5).id(1, 1572537613668652673L);
        entityBuilder.property("error", 5).id(2, 4122894175200644116L);
        entityBuilder.property("errorMessage", 9).id(3, 1483038317316326187L);
        entityBuilder.property("progress", 5).id(4, 7539826617535914161L);
        entityBuilder.property("duration", 5).id(5, 7593445435119608569L);
        entityBuilder.property("databaseId", 6).id(6, 39166440465827498L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * UserIdentificationEntity stores the identification settings, three of them nullable
     * Booleans, and links to one properties row that holds display texts.
     */
    private static void buildEntityUserIdentificationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserIdentificationEntity");
        entityBuilder.id(23, 2324490756086382104L).lastPropertyId(7, 3654743153892096866L);
        entityBuilder.flags(1);
        entityBuilder.property("type", 9).id(1, 7951110653289729831L);
        // requestUserIdentification, requestMarketingConsent and optionalUserIdentification are
        // Boolean fields (flag 2), so each can be unset as well as true or false.
        entityBuilder.property("requestUserIdentification", 1).id(2, 8304468289968162470L).flags(2);
        entityBuilder.property("requestMarketingConsent", 1).id(3, 573267105010682213L).flags(2);
        entityBuilder.property("defaultCountryCode", 9).id(4, 3823201827456761285L);
        entityBuilder.property("optionalUserIdentification", 1).id(5, 8260736946677985409L).flags(2);
        entityBuilder.property("databaseId", 6).id(6, 363384902884694594L).flags(1);
        // A to-one link to UserIdentificationPropertiesEntity under index 37.
        entityBuilder.property("propertiesId", "UserIdentificationPropertiesEntity", "properties", 11).id(7, 3654743153892096866L).flags(1544).indexId(37, 3205872396932868581L);
        entityBuilder.entityDone();
    }

    /**
     * UserIdentificationPropertiesEntity is a leaf entity made only of String columns; it is
     * reached only through UserIdentificationEntity.propertiesId.
     */
    private static void buildEntityUserIdentificationPropertiesEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserIdentificationPropertiesEntity");
        entityBuilder.id(24, 8085975384453053156L).lastPropertyId(9, 5047399186618108641L);
        entityBuilder.property("title", 9).id(1, 265671100776646735L);
        entityBuilder.property("message", 9).id(2, 2869547515480732773L);
        entityBuilder.property("userIdInputTitle", 9).id(3, 6787535905941398446L);
        entityBuilder.property("marketingConsentTitle", 9).id(4, 8187586332919511619L);
        entityBuilder.property("marketingConsentMessage", 9).id(5, 5520818684454121894L);
        entityBuilder.property("marketingConsentCheckbox", 9).id(6, 8515905358319896548L);
        entityBuilder.property("actionContinue", 9).id(7, 3651368829626794395L);
        entityBuilder.property("actionCancel", 9).id(8, 965634787187180069L);
        entityBuilder.property("databaseId", 6).id(9, 5047399186618108641L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * UserInformationEntity is the target of OnlineConfigEntity.userInformationId and
     * SessionConfigurationEntity.userId.
     */
    private static void buildEntityUserInformationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserInformationEntity");
        entityBuilder.id(25, 493983060333803606L).lastPropertyId(6, 613235922320004982L);
        // Here "id" is a String column (type 9) and, like in every other entity, not the key;
        // databaseId is.
        entityBuilder.property("id", 9).id(1, 8175260606082910632L);
        entityBuilder.property("name", 9).id(2, 1651606718539748473L);
        entityBuilder.property("userId", 9).id(3, 3976104678766812700L);
        entityBuilder.property("originalUserId", 9).id(4, 550277144203188764L);
        entityBuilder.property("clientId", 9).id(5, 1205409219188655217L);
        // The key column again takes the highest property id, 6, matching this entity's
        // lastPropertyId, so a new column takes 7.
        entityBuilder.property("databaseId", 6).id(6, 613235922320004982L).flags(1);
        entityBuilder.entityDone();
    }
}
