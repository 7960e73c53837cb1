/*
 * Holds one workflow link configuration, deserialized from JSON or rebuilt from a stored database
 * entity, and turns it into runtime state when it is constructed. The init block picks a link type
 * from the type string, runs that type's setup, maps each operation entry into its typed
 * configuration, and then (except for online_flow) validates the ids, copies identity, license and
 * credentials into sessionConfiguration and marks the config finalized. The welcome, completion,
 * failure-completion, user-identification and trade-in sections are per-language JSON objects,
 * resolved by the same lookup order and exposed through getters that fall back to empty strings.
 * Any failure during init is logged and rethrown as IllegalArgumentException.
 */
package com.syneto.helpermodule.model.workflowConfig

import android.graphics.Bitmap
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity
import com.syneto.helpermodule.model.QuestionData
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.utils.Utilities
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONException
import org.json.JSONObject

@Serializable
data class OnlineConfig(
    val type: String = "",
    @SerialName("bootstrap_url")
    val bootstrapUrl: String? = null,
    @SerialName("workflow_id")
    var workflowId: String = "",
    @SerialName("connection_id")
    var connectionId: String = "",
    @SerialName("product_id")
    var productId: String = "",
    @SerialName("customer_id")
    var customerId: String = "",
    @SerialName("device_identifiers")
    var requiredDeviceIdentifiers: List<String> = ArrayList(),
    var language: String = "",
    @SerialName("returnUrl")
    var piceaOneReturnUrl: String = "",
    var finalized: Boolean = false,
    @SerialName("session_id")
    var sessionId: String = UUID.randomUUID().toString(),
    @SerialName("email_template_url")
    var emailTemplateUrl: String = "",
    @SerialName("email_mandatory")
    var completionEmailOptional: Boolean = false,
    @SerialName("webflow_url")
    var webflowURL: String = "",
    @SerialName("workflow_name")
    var workflowName: String = "",
    @SerialName("channelType")
    var channelType: Int? = -1,
    var site: SiteDetailsData? = null,
    @Contextual
    val welcome: JsonObject? = null,
    @Contextual
    @SerialName("tradein")
    val tradeIn: JsonObject? = null,
    @Contextual
    val completion: JsonObject? = null,
    @Contextual
    @SerialName("failure_completion")
    val failureCompletion: JsonObject? = null,
    @Contextual
    @SerialName("user_identification")
    val userIdentification: JsonObject? = null,
    @Contextual
    @SerialName("target_device")
    val targetDevice: JsonObject? = null,
    @SerialName("user")
    val userInformation: UserInformation? = null,
    @SerialName("lic_api_credentials")
    val licApiCredentials: LicenseConfigCredentials? = null,
    @SerialName("device_api_credentials")
    val deviceApiCredentials: ConfigCredentials? = null,
    @SerialName("reporting_api_credentials")
    val reportingApiCredentials: ConfigCredentials? = null,
    @SerialName("tradein_api_credentials")
    val tradeInApiCredentials: ConfigCredentials? = null,
    @SerialName("grading_api_credentials")
    val gradingApiCredentials: ConfigCredentials? = null,
    @SerialName("grading_workflow_credentials")
    val workflowApiCredentials: ConfigCredentials? = null,
    @SerialName("graph_api_credentials")
    val graphApiCredentials: ConfigCredentials? = null,
    @SerialName("manual_device_identifiers")
    val manualDeviceIdentifiers: ManualDeviceIdentifiers? = null,
    var operations: List<Operation>? = null,
    val operation: List<Operation>? = null
) {

    // Assigned at the start of init, before any setup step reads or fills it.
    @Transient
    lateinit var sessionConfiguration: DiagnosticsSessionConfig

    // Declared before the init block, so its initializer runs first and init can branch on it; an
    // unknown type throws here, outside init's try, so that exception is neither logged nor
    // wrapped.
    val configType: ConfigType = setUpConfigType()

    // Set only when the completion object has an email_template_name entry; otherwise it stays
    // empty.
    @Transient
    var primaryEmailTemplateName: String = ""
        private set

    @Transient
    private var completeType: String = ""

    @Transient
    var showCompletionMap: Boolean = false
        private set

    // Filled only when the completion type is keywords.
    @Transient
    var completeSearchKeyword: List<String> = listOf()
        private set

    @Transient
    var conditionalEmailTemplateName: String = ""
        private set

    @Transient
    var userIdentificationType: String = ""
        private set

    @Transient
    var imageMap: HashMap<String, Bitmap> = HashMap()

    // Unlike the marked fields around it, this and the next four fields are not @Transient, so
    // they take part in serialization.
    var welcomeProperties: WelcomeProperties? = null
    var completionProperties: CompletionProperties? = null
    var conditionalCompletionProperties: CompletionProperties? = null
    var userIdentificationObject: UserIdentification? = null
    var tradeInProperties: TradeInProperties? = null

    // Operation properties
    @Transient
    var diagnosticsOperationConfig: OperationConfigurationDetails? = null

    @Transient
    var verifyOperationConfig: OperationConfigurationDetails? = null

    // Not @Transient; its presence decides the STATIC workflow type and whether the trade-in texts
    // are parsed.
    var tradeInOperationConfig: OperationConfiguration? = null

    @Transient
    var gradingOperationConfig: OperationConfigurationDetails? = null

    @Transient
    var customQuestionsOperatiom: OperationConfiguration? = null

    @Transient
    var customQuestionConfiguration: ArrayList<QuestionData> = ArrayList()

    // Every field above is declared before this block, so its initializer has already run; a field
    // with an initializer declared after it would overwrite whatever init assigns.
    init {
        // A config that was never finalized gets a fresh session id even if one was passed in; a
        // finalized config, such as one restored from the database, keeps its stored id.
        if (!this.finalized)
            this.sessionId = UUID.randomUUID().toString()

        sessionConfiguration = DiagnosticsSessionConfig(sessionId)
        try {
            when (configType) {
                ConfigType.API -> setUpOnlineApiLink()
                ConfigType.STATIC -> setUpMobileWorkflowLink()
                ConfigType.ASSISTANT -> setUpAssistantLink()
                ConfigType.ONLINE_FLOW -> {}
            }
            // STATIC and ASSISTANT setup already ran this; a repeated pass keeps the first
            // diagnostics and verify configs and fills the question list only once, while trade-in
            // and grading are simply reassigned.
            setUpOperationConfigurations()
            // ONLINE_FLOW skips id validation and session setup, so its sessionConfiguration holds
            // only the session id and finalized stays as given.
            if (configType != ConfigType.ONLINE_FLOW) {
                parseCommonLinkProperties()
                initializeSessionConfiguration()
                finalized = true
            }
        } catch (e: Exception) {
            // Every exception from setup, including NullPointerException from required fields,
            // ends up here and is rethrown with the original exception as its cause.
            Log.e("OnlineConfig", "init()", "InterruptedException: $e")
            throw IllegalArgumentException(e)
        }
    }

    // Welcome, trade-in, completion, failure-completion, user-identification, target-device and
    // operation are not carried over from the entity, so they stay null and the texts parsed from
    // them remain empty after a rebuild.
    constructor(entity: OnlineConfigEntity) : this(
        type = entity.type,
        bootstrapUrl = entity.bootstrapUrl,
        workflowId = entity.workflowId,
        connectionId = entity.connectionId,
        productId = entity.productId,
        customerId = entity.customerId,
        requiredDeviceIdentifiers = entity.requiredDeviceIdentifiers,
        language = entity.language,
        piceaOneReturnUrl = entity.piceaOneReturnUrl,
        finalized = entity.finalized,
        sessionId = entity.sessionId,
        emailTemplateUrl = entity.emailTemplateUrl,
        completionEmailOptional = entity.completionEmailOptional,
        webflowURL = entity.webflowURL,
        workflowName = entity.workflowName,
        channelType = entity.channelType,
        site = entity.site.target?.let { SiteDetailsData(it) },
        userInformation = entity.userInformation.target?.let { UserInformation(it) },
        licApiCredentials = entity.licApiCredentials.target?.let { LicenseConfigCredentials(it) },
        deviceApiCredentials = entity.deviceApiCredentials.target?.let { ConfigCredentials(it) },
        reportingApiCredentials = entity.reportingApiCredentials.target?.let { ConfigCredentials(it) },
        tradeInApiCredentials = entity.tradeInApiCredentials.target?.let { ConfigCredentials(it) },
        gradingApiCredentials = entity.gradingApiCredentials.target?.let { ConfigCredentials(it) },
        workflowApiCredentials = entity.workflowApiCredentials.target?.let { ConfigCredentials(it) },
        graphApiCredentials = entity.graphApiCredentials.target?.let { ConfigCredentials(it) },
        manualDeviceIdentifiers = entity.manualDeviceIdentifiers.target?.let {
            // Each related object is wrapped only when the stored relation has a target; otherwise
            // the field stays null.
            ManualDeviceIdentifiers(
                it
            )
        },
        operations = entity.operations.map { Operation(it) }
    )


    // Getters for completion properties
    val completionTitle: String get() = completionProperties?.title ?: ""
    val completionMessage: String get() = completionProperties?.message ?: ""
    val completeActionText: String get() = completionProperties?.actionComplete ?: ""
    val completionImageURL: String get() = completionProperties?.image ?: ""
    val completionEmailLabel: String get() = completionProperties?.completionEmailLabel ?: ""
    val completionEmailDesc: String get() = completionProperties?.completionEmailDesc ?: ""
    val completePrimaryActionText: String
        get() = completionProperties?.completePrimaryActionText ?: ""
    val completeSecondaryActionText: String
        get() = completionProperties?.completeSecondaryActionText ?: ""
    val completionFetchOffer: Boolean
        get() = completionProperties?.fetchOffer ?: false
    val completionURL: String get() = completionProperties?.url ?: ""


    // Like the getters below, this falls back to a default when no user identification was parsed;
    // note that optionalUserIdentification falls back to true, the others to false or empty.
    val requestUserIdentification: Boolean get() = userIdentificationObject?.requestUserIdentification ?: false
    val defaultCountryCode: String get() = userIdentificationObject?.defaultCountryCode ?: ""
    val optionalUserIdentification: Boolean get() = userIdentificationObject?.optionalUserIdentification ?: true
    val requestMarketingConsent: Boolean get() = userIdentificationObject?.requestMarketingConsent ?: false
    val userIdentificationTitle: String get() = userIdentificationObject?.properties?.title ?: ""
    val userIdentificationMessage: String get() = userIdentificationObject?.properties?.message ?: ""
    val userIdentificationInputTitle: String get() = userIdentificationObject?.properties?.userIdInputTitle ?: ""
    val userIdentificationActionContinue: String get() = userIdentificationObject?.properties?.actionContinue ?: ""
    val userIdentificationActionCancel: String get() = userIdentificationObject?.properties?.actionCancel ?: ""
    val userIdentificationMarketingConsentTitle: String get() = userIdentificationObject?.properties?.marketingConsentTitle ?: ""
    val userIdentificationMarketingConsentMessage: String get() = userIdentificationObject?.properties?.marketingConsentMessage ?: ""
    val userIdentificationMarketingConsentCheckboxTitle: String get() = userIdentificationObject?.properties?.marketingConsentCheckbox ?: ""


    // Getters for welcome properties
    val welcomeTitle: String get() = welcomeProperties?.title ?: ""
    val welcomeMessage: String get() = welcomeProperties?.message ?: ""
    val welcomeImageURL: String get() = welcomeProperties?.image ?: ""
    val termsOfServiceTitle: String get() = welcomeProperties?.termsOfServiceTitle ?: ""
    val startActionText: String get() = welcomeProperties?.actionStart ?: ""
    val termsOfServiceURL: String get() = welcomeProperties?.termsOfServiceUrl ?: ""

     val conditionalCompletePrimaryText: String
        get() = conditionalCompletionProperties?.completePrimaryActionText ?: ""

     val conditionalCompleteSecondaryText: String
        get() = conditionalCompletionProperties?.completeSecondaryActionText ?: ""
    val conditionalCompleteEmailLabel: String
        get() = conditionalCompletionProperties?.completionEmailLabel ?: ""
    val conditionalCompleteEmailDesc: String
        get() = conditionalCompletionProperties?.completionEmailDesc ?: ""
    val conditionalCompletionTitle:String get() = conditionalCompletionProperties?.title ?: ""
    val conditionalCompletionMessage:String get() = conditionalCompletionProperties?.message ?: ""
    val conditionalCompletionImageURL:String get() = conditionalCompletionProperties?.image ?: ""
    val conditionalCompleteActionText: String
        get() = conditionalCompletionProperties?.actionComplete ?: ""
    val conditionalCompletionURL:String get() = conditionalCompletionProperties?.url ?: ""
    // True only when a failure_completion section had an entry for the resolved language or
    // default.
    val hasConditionalCompletionProperties: Boolean
        get() = conditionalCompletionProperties != null

    val tradeInTitle: String get() = tradeInProperties?.title ?: ""
    val tradeInMessage: String get() = tradeInProperties?.message ?: ""
    val tradeInImageURL: String get() = tradeInProperties?.image ?: ""
    val continueActionText: String get() = tradeInProperties?.actionContinue ?: ""
    val continueActionURL: String get() = tradeInProperties?.actionContinueUrl ?: ""

    // Hashed on each read from the current values; for example connectionId "abc" and productId
    // "def" hash the string "abcdef", so the result changes once init replaces connectionId.
    val secureConnectionID: String
        get() = NetworkUtils.sha256("$connectionId$productId")

    // sessionConfiguration copies the site only once during init, so a later change has to be
    // written to both places here.
    fun setSiteDetails(siteDetails: SiteDetailsData?) {
        this.site = siteDetails
        sessionConfiguration.site = siteDetails
    }


    // Matching is exact and case-sensitive, so "Static" or "API" throw.
    private fun setUpConfigType(): ConfigType {
        return when(type) {
            "static" -> ConfigType.STATIC
            "api" -> ConfigType.API
            "online_flow" -> ConfigType.ONLINE_FLOW
            "assistant" -> ConfigType.ASSISTANT
            else ->  throw IllegalArgumentException("Invalid type: " + this.type)
        }
    }


    @Throws(Exception::class)
    private fun setUpOnlineApiLink(){
        // On a finalized config both the URL check and the new connection id are skipped, so the
        // stored connection id survives.
        if (!this.finalized) {
            // Validation
            if(webflowURL.isNotEmpty()) {
                try {
                    // The URL constructor throws on a malformed address or an unknown protocol;
                    // the object itself is discarded.
                    URL(this.webflowURL) // Validate webflow URL format
                } catch (e: Exception) {
                    Log.e("OnlineConfig", "parseOnlineApiLink()", "InterruptedException: $e")
                    throw IllegalArgumentException("Webflow does not contain valid URL")
                }

                // Any connection id that came with the link is replaced by a random one whenever a
                // webflow URL is given.
                val randomConnectionId = UUID.randomUUID().toString()
                this.connectionId = randomConnectionId
            }
        }
    }

    private fun setUpMobileWorkflowLink() {
        if(this.workflowId.isEmpty())
            workflowId = validateUUID(this.workflowId)

        parseWelcomeDetails()
        parseCompletionDetails()
        parseConditionalCompletionDetails()
        parseUserIdentificationDetails()
        // Must run before parseTradeInDetails, which parses trade-in texts only once a tradein
        // operation has been mapped.
        setUpOperationConfigurations()
        parseTradeInDetails()
    }

    private fun setUpAssistantLink() {
        setUpOperationConfigurations()
        // Throws a NullPointerException when operationsList is null, and JSONException when it is
        // empty. The check uses operationsList, so the operation field is honoured first.
        if (operationsList!!.isEmpty()) throw JSONException("\"operations\" length == 0")
        // Every grading operation overwrites connectionId, so with several the last one wins; with
        // none the incoming value is kept.
        operationsList?.forEach {
            if(it.type == "grading")
                this.connectionId = it.connectionId
        }
    }

    private fun parseCommonLinkProperties() {
        // validateUUID returns the canonical lowercase form, so an uppercase id is rewritten, an
        // empty id stays empty and a malformed one throws.
        productId = validateUUID(productId)
        customerId = validateUUID(customerId)
        parseUserInformation()
    }

    private fun initializeSessionConfiguration() {
        // Repeated here because init may have replaced sessionId after the session configuration
        // was created with it.
        this.sessionConfiguration.sessionId = this.sessionId
        this.sessionConfiguration.workflowId = this.workflowId
        this.sessionConfiguration.workflowName = this.workflowName
        this.sessionConfiguration.language = this.language
        this.sessionConfiguration.user = this.userInformation
        this.sessionConfiguration.site = this.site
        // Only STATIC links get a workflow type; the other types leave whatever the session
        // configuration holds by default.
        if (this.configType == ConfigType.STATIC) {
            if (this.tradeInOperationConfig == null) {
                this.sessionConfiguration.workflowType = CUSTOM
            } else {
                this.sessionConfiguration.workflowType = TRADEIN
            }
        }
        // API links get one license id and every other type gets the other.
        val licenseId = if(configType == ConfigType.API) "<api-license-id>" else "<workflow-license-id>"
        this.sessionConfiguration.license =
            LicenseConfiguration(this.productId,
                this.productId,
                this.customerId,
                licenseId)

        this.sessionConfiguration.reporting = this.reportingApiCredentials

        this.sessionConfiguration.deviceDatabase = this.deviceApiCredentials

        this.sessionConfiguration.graphApiCredentials = this.graphApiCredentials

        // Each credential pair is copied only when present, so a missing one leaves the session
        // configuration's value untouched.
        if (this.tradeInApiCredentials != null) {
            this.sessionConfiguration.tradeInCredentials =
                Credentials(
                    this.tradeInApiCredentials.key,
                    this.tradeInApiCredentials.clientId
                )
        }

        if (this.gradingApiCredentials != null) {
            this.sessionConfiguration.gradingApiCredentials =
                Credentials(
                    this.gradingApiCredentials.key,
                    this.gradingApiCredentials.clientId
                )
        }

        if (this.workflowApiCredentials != null) {
            this.sessionConfiguration.workflowApiCredentials =
                Credentials(
                    this.workflowApiCredentials.key,
                    this.workflowApiCredentials.clientId
                )
        }
    }

    // Reads operationsList, so when operation is set, the operations list is ignored; entries of
    // an unknown type are skipped.
    private fun setUpOperationConfigurations() {
        operationsList?.forEach {
            when (it.type) {
                QUESTIONS -> initializeCustomQuestionsConfiguration(it.configuration)
                TRADEIN -> initializeTradeInOperationConfiguration(it.configuration)
                VERIFY -> initializeVerifyOperationConfiguration(it.configuration)
                DIAGNOSTICS -> initializeDiagnosticsOperationConfiguration(it.configuration)
                GRADING -> initializeGradingOperationConfiguration(it.configuration)
                else -> Unit
            }
        }
    }

    private fun initializeDiagnosticsOperationConfiguration(configuration: OperationConfiguration) {
        Log.d("initializeDiagnosticsOperationConfiguration")
        // Only the first diagnostics operation that has cases is kept; later ones and ones without
        // cases are ignored.
        if (this.diagnosticsOperationConfig == null && configuration.cases != null) this.diagnosticsOperationConfig =
            OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, configuration)
    }

    private fun initializeVerifyOperationConfiguration(configuration: OperationConfiguration) {
        // Same first-wins rule as diagnostics, keyed on checks.
        if (this.verifyOperationConfig == null && configuration.checks != null) this.verifyOperationConfig = OperationConfigurationDetails(FlowType.VERIFY.type, configuration)
    }

    private fun initializeTradeInOperationConfiguration(configuration: OperationConfiguration) {
        this.tradeInOperationConfig = configuration
    }

    private fun initializeGradingOperationConfiguration(configuration: OperationConfiguration) {
        // Unlike diagnostics and verify, each grading operation replaces the previous one, so the
        // last wins.
        this.gradingOperationConfig = OperationConfigurationDetails(
            type = FlowType.GRADING.type,
            configuration = configuration,
            items = configuration.items
        )
    }

    private fun initializeCustomQuestionsConfiguration(configuration: OperationConfiguration) {
        // Initialize the custom questions operation and parse the dynamic questions
        this.customQuestionsOperatiom = configuration
        // The questions are parsed only while the list is empty, so a second pass over the
        // operations does not add duplicates, although the operation reference above is still
        // replaced.
        if (this.customQuestionConfiguration.isEmpty() && configuration.questions != null) {
            // The header is resolved for the link language and passed to every question of this
            // operation.
            val headerQuestion: String? = QuestionData.parseArrayValue(configuration.titleForQuestions, this.language)

            configuration.questions.forEach {
                // Each Gson question is re-read as an org.json object through its JSON text, with
                // an empty image map per question.
                val dynamicQuestion = QuestionData(JSONObject(it.toString()), headerQuestion, this.language, HashMap<String, Bitmap?>())
                // Questions for other platforms are dropped, so the list can end up shorter than
                // the input, or empty.
                if (dynamicQuestion.isSupportedPlatform())
                    this.customQuestionConfiguration.add(dynamicQuestion)
            }
        }
    }

    private fun parseWelcomeDetails() {
        welcome?.let { welcomeObject ->
            val deviceLanguage = getDeviceLanguage()
            val welcomeDict: JsonElement? = when {
                // Lookup order is the link language, then the device language, then "default"; for
                // example with language "fr" and device language "pt-br" an object holding only
                // "pt-br" and "default" yields "pt-br".
                welcomeObject.has(language) -> welcomeObject[language]
                welcomeObject.has(deviceLanguage) -> welcomeObject[deviceLanguage]
                else -> welcomeObject["default"]
            }
            // When none of the three keys is present the lookup yields null and welcomeProperties
            // stays null, so the welcome getters return empty strings.
            welcomeDict?.let {
                this.welcomeProperties = Utilities.getObject(
                    it,
                    WelcomeProperties::class.java
                )
            }
        }
    }

    private fun parseCompletionDetails() {
        completion?.let { completionObject ->
            val deviceLanguage = getDeviceLanguage()
            // Only this assignment is conditional; the type read on the next lines runs for every
            // completion object.
            if (completionObject.has(EMAIL_TEMPLATE_NAME)) this.primaryEmailTemplateName = completionObject[EMAIL_TEMPLATE_NAME].asString
                // A completion object without a type entry fails here with a NullPointerException,
                // which init turns into IllegalArgumentException.
                completeType = completionObject[TYPE].asString
                if (completeType == KEYWORDS) {
                    showCompletionMap = true
                    // toString keeps the JSON form, so a keyword written as "shop" in the array is
                    // stored with its surrounding quotes; a missing array gives an empty list.
                    completeSearchKeyword = completionObject[KEYWORDS]?.asJsonArray?.map { it.toString() } ?: emptyList()
                }
            var completpnDetails: JsonElement? = when {
                completionObject.has(language) -> completionObject[language]
                completionObject.has(deviceLanguage) -> completionObject[deviceLanguage]
                else -> completionObject[DEFAULT]
            }

            if (completpnDetails != null){
                this.completionProperties = Utilities.getObject(completpnDetails, CompletionProperties::class.java)
            }
            // fetch_offer is read from the top level of the completion object, not from the
            // language section, and overrides any value parsed there; a missing key means false,
            // and nothing is set when no language section matched.
            this.completionProperties?.fetchOffer = completionObject.get(FETCH_OFFER)?.asBoolean ?: false
        }
    }

    private fun parseConditionalCompletionDetails() {
        failureCompletion?.let { conditionalCompleteObject ->
            val deviceLanguage = getDeviceLanguage()
            // A missing or JSON null template name both become an empty string.
            this.conditionalEmailTemplateName = conditionalCompleteObject.get(EMAIL_TEMPLATE_NAME)?.takeUnless { it.isJsonNull }?.asString ?: ""
            val conditionalCompletionDetails: JsonElement? = when {
                conditionalCompleteObject.has(language) -> conditionalCompleteObject[language]
                conditionalCompleteObject.has(deviceLanguage) -> conditionalCompleteObject[deviceLanguage]
                else -> conditionalCompleteObject["default"]
            }
            conditionalCompletionDetails?.let {
                this.conditionalCompletionProperties = Utilities.getObject(it, CompletionProperties::class.java)
            }
        }
    }

    private fun parseUserIdentificationDetails() {
        // Inside this block the lambda parameter shadows the field of the same name, so the field
        // is reached only as this.userIdentificationObject.
        userIdentification?.let { userIdentificationObject ->
            val deviceLanguage = getDeviceLanguage()
            val userIdentificationDetails: JsonElement? = when {
                userIdentificationObject.has(language) -> userIdentificationObject[language]
                userIdentificationObject.has(deviceLanguage) -> userIdentificationObject[deviceLanguage]
                else -> userIdentificationObject["default"]
            }
            userIdentificationDetails?.let {
                val userIdentificationProperties = Utilities.getObject(it, UserIdentificationProperties::class.java)
                // The whole section is parsed as the identification settings, and its properties
                // are then replaced by the language-specific ones.
                this.userIdentificationObject = Utilities.getObject(userIdentification, UserIdentification::class.java)
                this.userIdentificationObject?.properties = userIdentificationProperties
            }
            // When no language section matched, the object stays null, the type becomes empty and
            // the check below throws, so a user_identification section needs a matching language
            // entry or a default.
            this.userIdentificationType = this.userIdentificationObject?.type ?: ""
            // Only email and phone_number are accepted; any other type fails construction.
            if (userIdentificationType != "email" && userIdentificationType != "phone_number") {
                throw IllegalArgumentException("Unknown user identification type provided.")
            }
        }
    }

    private fun parseTradeInDetails() {
        // Trade-in texts are parsed only when the link has both a tradein section and a tradein
        // operation.
        if (tradeIn != null && tradeInOperationConfig != null) {

            val deviceLanguage = getDeviceLanguage()
            val tradeInObject: JsonElement? = when {
                tradeIn.has(language) -> tradeIn[language]
                tradeIn.has(deviceLanguage) -> tradeIn[deviceLanguage]
                else -> tradeIn["default"]
            }
            tradeInObject?.let {
                this.tradeInProperties = Utilities.getObject(it, TradeInProperties::class.java)
            }
        }
    }

    private fun parseUserInformation() {
        // The normalized results are discarded; this only enforces that user information and its
        // user id are present and that both ids are valid UUIDs.
        validateUUID(userInformation!!.userId!!)
        validateUUID(userInformation.originalUserId)
    }

    // Bundles the license and device API credentials as given; either may be null.
    fun getDeviceInformationConfig(): DeviceInfoConfig {
        return DeviceInfoConfig(licApiCredentials, deviceApiCredentials)
    }
    // A non-null operation list wins even when it is empty, in which case operations is not
    // consulted.
    val operationsList: List<Operation>?
        get() = operation ?: operations

    // Built from the current sessionConfiguration, so it reflects whatever init and setSiteDetails
    // have written.
    fun buildTradeinSessionConfig(): TradeInSessionConfig {
        return TradeInSessionConfig(sessionConfiguration)
    }


    companion object {

        /**
         * UUID.fromString throws IllegalArgumentException on malformed input, and toString gives
         * lowercase hex.
         */
        private fun validateUUID(uuid: String): String {
            // Early return for empty strings
            if (uuid.isEmpty()) return ""
            return UUID.fromString(uuid).toString()
        }

        fun getDeviceLanguage(): String {
            // Only the listed languages get a region suffix, for example "pt" with country "BR"
            // gives "pt-br", with any other country "pt-pt", "sv" gives "sv-se", "nl" gets "-be"
            // only for Belgium, and "en" stays "en".
            var deviceLanguage: String = Locale.getDefault().language
            when(deviceLanguage) {
                "cs" -> deviceLanguage += "-cz"
                "nb" -> deviceLanguage += "-no"
                "nl" -> if (Locale.getDefault().country.equals("be", ignoreCase = true)) {
                    deviceLanguage += "-be"
                }
                "pl" -> deviceLanguage += "-pl"
                "pt" -> deviceLanguage += if (Locale.getDefault().country.equals("br", ignoreCase = true)) {
                    "-br"
                } else {
                    "-pt"
                }
                "ru" -> deviceLanguage += "-ru"
                "sk" -> deviceLanguage += "-sk"
                "sv" -> deviceLanguage += "-se"
                "tr" -> deviceLanguage += "-tr"
            }
            // Lowercasing with a fixed locale keeps the result independent of the device's own
            // case rules.
            return deviceLanguage.lowercase(Locale.ENGLISH)
        }

        /**
         * Keys and values read from the completion objects.
         */
        const val TYPE: String = "type"
        const val EMAIL_TEMPLATE_NAME: String = "email_template_name"
        const val FETCH_OFFER: String = "fetch_offer"
        const val KEYWORDS: String = "keywords"
        const val DEFAULT: String = "default"
        /**
         * Operation type values matched in setUpOperationConfigurations; TRADEIN and CUSTOM also
         * serve as STATIC workflow types.
         */
        const val QUESTIONS: String = "questions"
        const val VERIFY: String = "verify"
        const val DIAGNOSTICS: String = "diagnostics"
        const val TRADEIN: String = "tradein"
        const val FORM_NAME: String = "from_name"
        const val FORM_EMAIL: String = "from_email"
        const val FORM_SUBJECT: String = "subject"
        const val FORM_BODY: String = "body"
        const val CUSTOM: String = "custom"
        const val GRADING: String = "grading"
    }
}
