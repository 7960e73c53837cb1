/*
 * Runs one trade-in session at a time on a single shared instance. startSession stores the config
 * and subscribes to diagnostics and verify events, caching finished test results for later price
 * requests, and closeSession unsubscribes and resets all mutable session fields. getHighestOffer
 * fetches a highest offer from device details, updateQuestionAnswers and resolveModelSelection
 * refine it, and getFinalOffer or requestPrice then send test results and answers to get the final
 * offer that acceptOffer, cancelOffer and the resolved-offer reports depend on. Network work runs
 * on IO coroutines or plain threads, and callbacks fire on those threads. Request builders block
 * for up to 60 seconds per license lookup, and most reports go out from license allocation
 * callbacks.
 */
package com.syneto.tradeinservice

import android.content.Context
import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.QuestionData
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.TradeInSessionConfig
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.data.request.AcceptOfferRequest
import com.syneto.helpermodule.network.data.request.Campaign
import com.syneto.helpermodule.network.data.request.CancelOfferRequest
import com.syneto.helpermodule.network.data.request.GetPriceRequset
import com.syneto.helpermodule.network.data.request.ResolvedOfferRequest
import com.syneto.helpermodule.network.data.request.ResultObject
import com.syneto.helpermodule.network.data.request.TradingDevice
import com.syneto.helpermodule.network.data.request.reporter.HighestOfferDetails
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.helpermodule.network.data.request.reporter.TradingDetails
import com.syneto.helpermodule.network.data.response.ResolveOfferResponse
import com.syneto.helpermodule.utils.Utilities
import com.syneto.licenseservice.LICService
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.mmrservice.DeviceInformation
import com.syneto.reportingservice.Reporter
import com.syneto.reportingservice.Utils
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Built only through getInstance, so one instance holds the session state for the process;
 * verifyService is fetched once from the context at construction.
 */
class TradeInWorkflowService private constructor(
    val context: Context,
    protected var diagnosticsService: DiagnosticsService
) {

    /**
     * Non-null exactly while a session is open; most request and report builders dereference it
     * with !! and throw if called after closeSession.
     */
    internal var tradeInSessionConfig: TradeInSessionConfig? = null

    /**
     * These read through the session config, so they return false or null once closeSession has
     * run.
     */
    fun isSessionOpen(): Boolean = tradeInSessionConfig != null
    fun getTradeinTransactionId(): String? = tradeInSessionConfig?.transactionId
    fun getTradeinCustomFields(): JsonArray? = tradeInSessionConfig?.customFields

    private val verifyService: VerifyService = VerifyService.getInstance(context)

    /**
     * Set when a highest offer came back with matching models and its report is held back;
     * resolveModelSelection sends that report under this ID and clears it.
     */
    private var pendingReportID: UUID? = null
    /**
     * Customer and product IDs are copied from the session's license information at startSession;
     * customerName and currency are refreshed from the license service each time a request is
     * built.
     */
    private var customerID: String? = null
    private var customerName: String? = null
    private var productID: String? = null
    private var currency: String? = null
    /**
     * Every report send goes through reporter?, so with no reporter set reports are skipped;
     * closeSession clears it, so it has to be set again for each session.
     */
    private var reporter: Reporter? = null

    /**
     * Last finished operation statuses delivered by the two listeners, reset by closeSession.
     */
    private var diagnosticsOperationStatus: DiagnosticsOperationStatus? = null
    private var verifyOperationStatus: VerifyOperationStatus? = null
    /**
     * highestOffer supplies questions, model selection, campaign data and the device inventory ID
     * for later requests; finalOffer is what accept, cancel and resolved reports use.
     */
    private var highestOffer: TradeInOffer? = null
    private var finalOffer: TradeInOffer? = null

    // Cache for finished test case statuses
    private val testCaseResults = ConcurrentHashMap<DiagnosticsConstants.TestCase, TestCaseStatus>()

    /**
     * Only finish events change state: each finished test case overwrites any earlier status for
     * the same case, and getTestResultsArray reads these cached statuses when the final price
     * request is built.
     */
    private val dgsOperationListener = object : DiagnosticsOperationListener {
        override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            diagnosticsOperationStatus = operationStatus
        }

        override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
            testCaseResults.put(caseStatus.testCase, caseStatus)
            println("(debug online tradein) updated test case status ${caseStatus.testCase} $caseStatus")
        }
        override fun closeAppAfterCrash() {}

        override fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
        override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {}
        override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {}
        override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {}
        override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {}
        override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {}
        override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {}
        override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {}
    }

    /**
     * Finished verify checks keyed by check type, the latest status for a type replacing the
     * earlier one; cleared with the session.
     */
    private val verifyCheckResults = ConcurrentHashMap<VerifyConstants.CheckType, VerifyCheckStatus>()

    /**
     * Mirrors the diagnostics listener: only check-finished and operation-finished events store
     * anything.
     */
    private val verifyOperationListener = object : VerifyService.VerifyOperationListener {
        override fun onCheckFinished(
            operationID: UUID?,
            verifyCheckStatus: VerifyCheckStatus
        ) {
            verifyCheckResults.put(verifyCheckStatus.checkType, verifyCheckStatus)
            println("(debug online tradein) updated verify check status ${verifyCheckStatus.checkType} $verifyCheckStatus")
        }

        override fun onOperationFinished(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
        ) {
            // The qualifier is needed because the parameter has the same name as the field.
            this@TradeInWorkflowService.verifyOperationStatus = verifyOperationStatus
        }

        override fun onCheckProgress(operationID: UUID?, verifyCheckStatus: VerifyCheckStatus) {}
        override fun onOperationProgress(operationID: UUID?, verifyOperationStatus: VerifyOperationStatus) {}
        override fun onCheckStarted(operationID: UUID?, verifyCheckStatus: VerifyCheckStatus) {}
        override fun onOperationStarted(operationID: UUID?, verifyOperationStatus: VerifyOperationStatus) {}
        override fun onPermissionsNeeded(permissions: Array<out String>, callback: VerifyService.PermissionsCallback) {}
    }

    /**
     * Returns false and changes nothing if a session is already open, so a new session needs
     * closeSession first. Otherwise stores the config, copies product and customer IDs (null when
     * there is no license information) and registers both listeners with a null first argument.
     */
    fun startSession(tradeInSessionConfig: TradeInSessionConfig): Boolean {
        if (this.tradeInSessionConfig != null) {
            Log.w(CLASS_NAME, "startSession()", "Trade-In session already started!")
            return false
        }

        this.tradeInSessionConfig = tradeInSessionConfig
        productID = tradeInSessionConfig.licenseInformation?.productId
        customerID = tradeInSessionConfig.licenseInformation?.customerId

        // Register Diagnostics and Verify listeners
        diagnosticsService.registerOperationListener(null, dgsOperationListener)
        verifyService.registerOperationListener(null, verifyOperationListener)

        return true
    }

    /**
     * Unregisters the same listener objects startSession registered and resets every session
     * field, including the reporter and any held report ID, so the next startSession starts from
     * empty caches.
     */
    fun closeSession() {
        // Unregister Diagnostics and Verify listeners
        diagnosticsService.unregisterOperationListener(null, dgsOperationListener)
        verifyService.unregisterOperationListener(null, verifyOperationListener)

        testCaseResults.clear()
        verifyCheckResults.clear()

        reporter = null
        tradeInSessionConfig = null

        diagnosticsOperationStatus = null
        verifyOperationStatus = null
        highestOffer = null
        finalOffer = null

        productID = null
        customerID = null
        customerName = null
        currency = null

        pendingReportID = null
    }

    fun setReporter(reporter: Reporter?) {
        this.reporter = reporter
    }

    /**
     * Convenience form that always reports and drops the raw response.
     */
    fun getHighestOffer(callback: (uuid: UUID?, highestOffer: TradeInOffer?) -> Unit) {
        getHighestOffer(false) { uuid: UUID?, highestOffer: TradeInOffer?, _: JSONObject? ->
            callback(uuid, highestOffer)
        }
    }

    /**
     * Fetches the highest offer on an IO coroutine, and the callback runs on that background
     * thread. OK status gives a fresh report UUID and the offer, any other status a null UUID with
     * the offer, a parse failure only the raw response, and a failed call all nulls. Needs an open
     * session with trade-in information, or the !! dereferences throw inside the coroutine.
     */
    @JvmOverloads
    fun getHighestOffer(
        skipReport: Boolean = false,
        callback: (uuid: UUID?, highestOffer: TradeInOffer?, response: JSONObject?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // Building the request blocks on the currency and customer-name lookups, up to 60
            // seconds each, which is why it happens inside the IO coroutine.
            val getPriceRequset: GetPriceRequset = getHighestPriceRequset()
            val tradingRepository = NetworkUtils.getTradingRepository(context)
            // The trade-in information's id and key are passed as the repository's URL and key
            // arguments.
            val result: Result<JSONObject> = tradingRepository.getHighestPrice(
                getPriceRequset,
                tradeInSessionConfig!!.tradeInInformation!!.id,
                tradeInSessionConfig!!.tradeInInformation!!.key
            )
            if (result.isSuccess) {
                val response = result.getOrNull()
                // If the parser throws IllegalArgumentException the assignment never happens, so
                // highestOffer keeps its previous value and the launch ends after the callback.
                highestOffer = try {
                    TradeInOffer(
                        TradeInOffer.OfferType.HIGHEST, response!!,
                        getHoldbackReductionDetails()
                    )
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    Log.e("Error: $e")
                    callback(null, null, response)
                    return@launch
                }
                highestOffer?.run {
                    if (offerStatus == TradeInStatus.OK) {
                        // The callback receives the UUID before any report is sent.
                        val uuid = UUID.randomUUID()
                        callback(uuid, highestOffer, response)

                        // With no matching models the report goes out now, tagged with the
                        // selected model's inventory ID; otherwise the UUID is parked in
                        // pendingReportID until resolveModelSelection. With skipReport true
                        // neither send nor hold happens, so this UUID never gets a report.
                        if (matchingModels.isEmpty()) {
                            reporter?.run {
                                setDeviceInventoryID(selectedModel?.inventoryID)
                            }
                            if (!skipReport) {
                                reporter?.sendReport(getTradeInOfferReport(uuid))
                            }
                        } else if (!skipReport) {
                            pendingReportID = uuid
                        }
                    } else {
                        callback(null, this, response)
                    }
                }
            } else {
                callback(null, null, null)
            }
        }
    }

    /**
     * Snapshots finalOffer on a new thread; with no final offer yet the callback gets null at
     * once, otherwise the snapshot goes to acceptOfferCall on an IO coroutine, so a later change
     * to finalOffer does not affect the call in flight.
     */
    fun acceptOffer(
        campaignId: String?, campaignFields: JSONArray?, operationId: UUID, callback: (JSONObject?) -> Unit) {
        Thread {
            val offer = finalOffer
            if (offer == null) {
                callback(null)
                return@Thread
            }
            CoroutineScope(Dispatchers.IO).launch {
                acceptOfferCall(this@TradeInWorkflowService, operationId, campaignId, campaignFields, offer, callback)
            }
        }.start()
    }

    /**
     * Same pattern as acceptOffer, passing the cancel reason and the snapshot to cancelOfferCall.
     */
    fun cancelOffer(cancelReason: Int?, operationId: UUID, callback: (JSONObject?) -> Unit) {
        Thread {
            val offer = finalOffer
            if (offer == null) {
                callback(null)
                return@Thread
            }
            CoroutineScope(Dispatchers.IO).launch {
                cancelOfferCall(this@TradeInWorkflowService, operationId, cancelReason, offer, callback)
            }
        }.start()
    }

    /**
     * Records the chosen model on the highest offer, which getDeviceInformation then sends as the
     * inventory ID. If a report was held, the reporter's inventory ID is set first and the report
     * is sent under the held UUID, and clearing the hold means a second selection sends nothing
     * more.
     */
    fun resolveModelSelection(selectedModel: TradeInOffer.MatchingModelInfo) {
        highestOffer?.selectedModel = selectedModel

        if (pendingReportID != null) {
            reporter?.run {
                setDeviceInventoryID(selectedModel.inventoryID)
            }

            reporter?.sendReport(getTradeInOfferReport(pendingReportID!!))

            pendingReportID = null
        }
    }

    /**
     * Looks the model up on the current highest offer; an unknown inventory ID or no highest offer
     * does nothing.
     */
    fun resolveModelSelection(inventoryId: String) {
        val matchingModel = highestOffer?.getMatchingModel(inventoryId)
        matchingModel?.let { resolveModelSelection(it) }
    }

    /**
     * Public wrapper that drops the raw response.
     */
    fun getFinalOffer(callback: (uuid: UUID?, finalTradeInOffer: TradeInOffer?) -> Unit) {
        getFinalOffer { uuid: UUID?, highestOffer: TradeInOffer?, _: JSONObject? ->
            callback(uuid, highestOffer)
        }
    }

    /**
     * Like getHighestOffer, but the request also carries test results and answers, and the parsed
     * offer is stored in finalOffer. On OK status a fresh UUID is used for a license allocation
     * and, once that calls back, for the offer report; the callback gets the UUID without waiting
     * for the allocation.
     */
    private fun getFinalOffer(
        callback: (uuid: UUID?, finalTradeInOffer: TradeInOffer?, response: JSONObject?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val getPriceRequset: GetPriceRequset = getFinalPriceRequset()
            val tradingUrl = tradeInSessionConfig!!.tradeInInformation!!.id
            val tradingKey = tradeInSessionConfig!!.tradeInInformation!!.key
            val tradingRepository = NetworkUtils.getTradingRepository(context)
            val result: Result<JSONObject> =
                tradingRepository.getPrice(getPriceRequset, tradingUrl, tradingKey)
            if (result.isSuccess) {
                val response = result.getOrNull()
                try {
                    finalOffer = TradeInOffer(TradeInOffer.OfferType.FINAL, response!!, getHoldbackReductionDetails())
                    finalOffer?.run {
                        if (offerStatus == TradeInStatus.OK) {
                            val uuid = UUID.randomUUID()
                            // The report is sent from the allocation callback whatever the
                            // allocated flag and status say.
                            allocateOperation(uuid.toString()) { allocated, status, reason ->
                                reporter?.sendReport(getTradeInOfferReport(uuid))
                            }
                            callback(uuid, finalOffer, response)

                        } else {
                            callback(null, finalOffer, response)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    Log.e("Error: $e")
                    callback(null, null, response)
                }
            } else {
                callback(null, null, null)
            }
        }
    }

    /**
     * Same final-price request as getFinalOffer but with no status check, allocation or report:
     * any parsed offer, whatever its status, replaces finalOffer and goes to the callback.
     */
    fun requestPrice(
        callback: (finalTradeInOffer: TradeInOffer?, response: JSONObject?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val getPriceRequset: GetPriceRequset = getFinalPriceRequset()
            val tradingUrl = tradeInSessionConfig!!.tradeInInformation!!.id
            val tradingKey = tradeInSessionConfig!!.tradeInInformation!!.key
            val tradingRepository = NetworkUtils.getTradingRepository(context)
            val result: Result<JSONObject> =
                tradingRepository.getPrice(getPriceRequset, tradingUrl, tradingKey)
            if (result.isSuccess) {
                val response = result.getOrNull()
                try {
                    finalOffer = TradeInOffer(TradeInOffer.OfferType.FINAL, response!!, getHoldbackReductionDetails())
                    callback(finalOffer, response)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    callback(null, response)
                    Log.e("Error: $e")
                }
            } else {
                callback(null, null)
            }
        }
    }

    /**
     * Blocks the caller with no timeout until the license allocation for operationId calls back;
     * the resolved-offer report is then built and sent from that callback. callback runs on the
     * worker thread as soon as allocateOperation returns, apart from the latch. The report reads
     * finalOffer with !!, so a final offer must exist.
     */
    @Throws(InterruptedException::class)
    fun allocateAndReportFinalTradeinOperation(
        operationId: UUID,
        isOfferAccepted: Boolean,
        cancelReason: Int?,
        selectedCampaignId: String?,
        callback: () -> Unit) {
        val waiter = CountDownLatch(1)
        Thread {
            allocateOperation(operationId.toString()) { allocated, status, reason ->
                waiter.countDown()
                // isOfferAccepted picks ACCEPT or DECLINE, which sets the accepted flag in the
                // report's trading details.
                val tradeinOfferReport = getResolvedTradeInOfferReport(
                    operationId,
                    if (isOfferAccepted) TradeInOfferResolution.ACCEPT else TradeInOfferResolution.DECLINE,
                    cancelReason,
                    selectedCampaignId
                )

                reporter?.sendReport(tradeinOfferReport)
            }
            callback()
        }.start()
        waiter.await()
    }

    /**
     * Reports only when every question before the first one whose shouldStop() is true is
     * resolved; otherwise completionHandler runs and nothing is allocated or reported. Example:
     * [resolved, unresolved] returns early, while [resolved, stop, unresolved] reports, since the
     * loop breaks at the stop entry without checking it. When reporting, the caller blocks until
     * the license allocation calls back.
     */
    @Throws(InterruptedException::class)
    fun reportCustomQuestions(
        context: Context,
        tradeinTransactionId: String?,
        tradeinCustomFields: JsonArray?,
        tradeinSessionId: String,
        resolvedQuestions: List<QuestionData>,
        duration: Int,
        completionHandler: () -> Unit
    ) {
        // Check if there is any list that is not resolved
        for (questionData in resolvedQuestions) {
            if (questionData.shouldStop()) break
            if (!questionData.resolved()) {
                completionHandler()
                return
            }
        }

        val uuid = UUID.randomUUID()
        val waiter = CountDownLatch(1)
        // Runs inside the allocation callback whatever its result. The timestamp is moved back by
        // duration seconds so it marks the start, e.g. duration 90 gives a time 90000 ms before
        // now; duration * 1000 is Int arithmetic, exact up to 2147483 seconds.
        allocateCustomQuestionCredit(context, uuid.toString()) { allocated: Boolean, errorCode: Int, allocationStatus: AllocationStatus ->

            // Format UUID
            val uuidString = uuid.toString()

            // Calculate timestamps
            val timestamp = Utils.getTimestampForDate(Date(System.currentTimeMillis() - duration * 1000))
            val utcOffset = Utils.getUTCOffsetInSeconds()

            // Get device
            val device = Utils.getDeviceObject(context)

            // Get transaction and session id
            val tradeinSessionId = tradeinSessionId
            val tradeinTransactionId = tradeinTransactionId

            // Get custom fields
            val customFields = tradeinCustomFields

            // Fixed type and outcome values for this report; 13 is also the operation type
            // allocateCustomQuestionCredit passes to the license service.
            val eventType = 13
            val eventTypeString = "CustomQuestions"
            val status = 1
            val errorCode = 0

            val customQuestionsDetails = TradeInUtilsKotlin.getCustomQuestionsDetails(resolvedQuestions)

            // Positional constructor: the nulls fill slots this report leaves empty, so argument
            // order must match ReportOperation's parameters exactly.
            val reportOperation = ReportOperation(
                uuidString,
                eventType,
                eventTypeString,
                timestamp,
                utcOffset,
                status,
                errorCode,
                duration,
                tradeinSessionId,
                device,
                null,
                null,
                null,
                null,
                null,
                tradeinTransactionId,
                null,
                customFields,
                null,
                null,
                customQuestionsDetails
            )

            // The latch is released and completionHandler runs before sendReport, so the caller
            // continues without waiting for the report.
            waiter.countDown()
            completionHandler()
            reporter?.sendReport(reportOperation)
        }
        waiter.await()

    }

    /**
     * Same license allocation call as allocateOperation, but with operation type 13 and the verify
     * module's SUCCEEDED status.
     */
    private fun allocateCustomQuestionCredit(
        context: Context,
        operationID: String,
        callback: (Boolean, Int, AllocationStatus) -> Unit
    ) {
        LICService.allocateOperation(
            context,
            13,
            operationID,
            VerifyConstants.OperationStatus.toInteger(VerifyConstants.OperationStatus.SUCCEEDED),
            callback
        )
    }

    /**
     * Posts the resolution to the endpoint named by offerResolution.path and maps the response's
     * integer status through TradeInStatus.fromInteger; any failed call gives UNKNOWN. Runs on an
     * IO coroutine and needs an open session.
     */
    fun resolveOffer(offer: TradeInOffer, reportID: UUID?, offerResolution: TradeInOfferResolution, callback: (TradeInStatus) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val getPriceRequset: ResolvedOfferRequest = getResolvedOfferRequestJSON(offer, reportID, offerResolution)
            val tradingUrl = tradeInSessionConfig!!.tradeInInformation!!.id
            val tradingKey = tradeInSessionConfig!!.tradeInInformation!!.key
            val tradingRepository = NetworkUtils.getTradingRepository(context)
            val result: Result<ResolveOfferResponse> =
                tradingRepository.resolveOffer(offerResolution.path,getPriceRequset, tradingUrl, tradingKey)
            if (result.isSuccess) {
                val response = result.getOrNull()
                val resolveStatus = TradeInStatus.fromInteger(response!!.status)
                callback(resolveStatus)
            } else {
                callback(TradeInStatus.UNKNOWN)
            }
        }
    }

    /* Private methods */
    private fun updateCustomerName() {
        // Blocks the calling thread up to 60 seconds for the license lookup; on failure, timeout
        // or interrupt customerName keeps its previous value, which may be null. customerID is
        // dereferenced with !!, so it must have come from the session's license information.
        val waiter = CountDownLatch(1)
        LICService.getCustomerName(context, customerID!!) { success, name ->
            if (success) customerName = name
            waiter.countDown()
        }
        try {
            waiter.await(60, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
        }
    }

    /**
     * Same blocking pattern for the trade-in currency; a failed or late lookup leaves currency
     * unchanged.
     */
    private fun updateCurrency() {
        val waiter = CountDownLatch(1)
        LICService.getTradeInCurrency(context) { success, currencyCode ->
            if (success) currency = currencyCode
            waiter.countDown()
        }
        try {
            waiter.await(60, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
        }
    }

    private fun getHoldbackReductionDetails(): JSONObject {
        val holdbackReductionDetails = JSONObject()
        return holdbackReductionDetails
    }

    /**
     * Allocates a license operation of type 9, the same number getTradeInOfferReport and
     * getResolvedTradeInOfferReport put on their reports, marked with the diagnostics SUCCEEDED
     * status; the callback receives a Boolean, an Int and an AllocationStatus.
     */
    private fun allocateOperation(operationID: String, callback: (Boolean, Int, AllocationStatus) -> Unit) {
        LICService.allocateOperation(
            context,
            9,
            operationID,
            DiagnosticsConstants.OperationStatus.toInteger(DiagnosticsConstants.OperationStatus.SUCCEEDED),
            callback
        )
    }

    /**
     * Serves both offer stages: getTradingDetails picks the final offer if one exists, else the
     * highest offer.
     */
    private fun getTradeInOfferReport(operationID: UUID): ReportOperation {
        val reportOperation = ReportOperation(operationID.toString())

        addCommonReportOperationData(reportOperation)
        reportOperation.type = 9
        reportOperation.tradingDetails = getTradingDetails()

        return reportOperation
    }

    /**
     * Type 9 and the trading details are the only non-null constructor arguments;
     * addCommonReportOperationData then fills the session and device fields.
     */
    private fun getResolvedTradeInOfferReport(
        operationID: UUID,
        resolution: TradeInOfferResolution,
        cancelReason: Int?,
        selectedCampaignId: String?
    ): ReportOperation { return ReportOperation(
        operationID.toString(),
        9,
        null, null,
        null, null,
        null, null, null,
        null, null,
        null,
        null, null,
        null, null,
        null,
        null,
        null,
        getResolvedTradingDetailsJSON(resolution, cancelReason, selectedCampaignId)
    ).also {
        addCommonReportOperationData(it)
    }
    }

    /**
     * Fills the fields every trading report shares, with fixed status 1, error code 0 and duration
     * 0, and copies operator, supervisor, transaction, session ID, custom fields and properties
     * from the session; throws if no session is open.
     */
    private fun addCommonReportOperationData(reportOperation: ReportOperation) {
        reportOperation.typeString = "Trading"
        reportOperation.timestamp = Utils.getTimestamp()
        reportOperation.utcOffset = Utils.getUTCOffsetInSeconds()
        reportOperation.status = 1
        reportOperation.errorCode = 0
        reportOperation.duration = 0
        reportOperation.operatorName = tradeInSessionConfig!!.operatorName
        reportOperation.supervisorName = tradeInSessionConfig!!.supervisorName
        reportOperation.transactionId = tradeInSessionConfig!!.transactionId
        reportOperation.sessionId = tradeInSessionConfig!!.sessionId.toString()
        reportOperation.device = Utils.getDeviceObject(context)
        reportOperation.customFields = tradeInSessionConfig!!.customFields
        reportOperation.properties = tradeInSessionConfig!!.properties
    }

    /**
     * The final offer takes precedence: its status code, the fixed cancel reason 4 and full price
     * details are reported. With only a highest offer, its status and a price and currency summary
     * are reported, and with neither only the defaults from TradingDetails(false).
     */
    private fun getTradingDetails(): TradingDetails {
        val tradingDetails = TradingDetails(false)

        if (finalOffer != null) {
            tradingDetails.tradingApiErrorCode = TradeInStatus.toInteger(finalOffer!!.offerStatus)
            tradingDetails.cancelReason = 4
            tradingDetails.priceDetails = getFinalOfferDetailsJSON()
        } else if (highestOffer != null) {
            tradingDetails.tradingApiErrorCode = TradeInStatus.toInteger(highestOffer!!.offerStatus)
            tradingDetails.highestPriceDetails = getHighestOfferDetailsJSON()
        }

        return tradingDetails
    }

    /**
     * Needs finalOffer set; the accepted flag is true only for ACCEPT, and the price details gain
     * campaign info when the highest offer returns campaign data for selectedCampaignId.
     */
    private fun getResolvedTradingDetailsJSON(
        resolution: TradeInOfferResolution,
        cancelReason: Int?,
        selectedCampaignId: String?
    ): TradingDetails {
        return TradingDetails(
            resolution == TradeInOfferResolution.ACCEPT,
            TradeInStatus.toInteger(finalOffer!!.offerStatus),
            cancelReason,
            getFinalOfferDetailsJSON(selectedCampaignId)
        )
    }

    /**
     * Starts from the final offer's raw price details, drops switch_required and erase_required,
     * adds the current answers and, if a campaign is found, a campaign_info block; with no final
     * offer the result is an empty object. The org.json object becomes a Gson JsonObject by
     * re-parsing its string form.
     */
    private fun getFinalOfferDetailsJSON(selectedCampaignId: String? = null): JsonObject? {
        val priceDetailsJSON = JSONObject()

        finalOffer?.run {
            // Add all details from the raw data as they are (without processing answers or datacodes)
            for (key in priceDetails.keys()) {
                priceDetailsJSON.put(key, finalOffer!!.priceDetails[key])
            }

            // Remove unneeded data code requests from request
            priceDetailsJSON.remove("switch_required")
            priceDetailsJSON.remove("erase_required")

            // Add answers array
            priceDetailsJSON.put("answers", getAnswersJSONArray())

            val campaignData: JSONObject? = highestOffer?.getCampaignData(selectedCampaignId)
            // Campaign data comes from the highest offer, not the final one; getDouble throws
            // JSONException if price_change is missing.
            val campaignPrice: Double? = campaignData?.getDouble("price_change")

            val currency = finalOffer?.currency
            // "#.00" prints two decimals with no leading zero below one, in the default locale's
            // separator: price 100, price_change 15.5 and currency EUR give campaign_price "15.50
            // EUR", total_price "84.50 EUR" and vendor_price "100.00 EUR", while 0.5 prints as
            // ".50".
            val decFormat = DecimalFormat("#.00")

            if ((campaignData != null) && (finalOffer != null)) {
                val campaignInfoJSON = JSONObject()
                campaignInfoJSON.put("campaign", campaignData)
                campaignInfoJSON.put("campaign_price", decFormat.format(campaignPrice) + " " + currency)
                campaignPrice?.run {
                    campaignInfoJSON.put("total_price", decFormat.format(finalOffer!!.price - campaignPrice) + " " + currency)
                }
                campaignInfoJSON.put("vendor_price", decFormat.format(finalOffer!!.price) + " " + currency)
                priceDetailsJSON.put("campaign_info", campaignInfoJSON)
            }
        }

        return JsonParser.parseString(priceDetailsJSON.toString()).asJsonObject
    }

    /**
     * With no highest offer the details object stays empty; otherwise it gets the offer's price
     * and currency.
     */
    private fun getHighestOfferDetailsJSON(): HighestOfferDetails? {
        return HighestOfferDetails().apply {
            highestOffer?.run {
                this@apply.price = highestOffer!!.price
                currencyCode = highestOffer!!.currency
            }
        }
    }

    /**
     * Reads answers shaped like getAnswersJSONArray's output, an array of objects mapping vendor
     * ID to a list of {id, answer:[{id}]}, into vendor, then question ID, then answer IDs. It then
     * sets selected on every answer of every required question of the highest offer: true only
     * when that ID is listed for the same vendor and question. Unmentioned answers and missing
     * vendors become unselected, and null input deselects all.
     */
    @Throws(JSONException::class)
    fun updateQuestionAnswers(answers: JSONArray?) {
        val dictionary: HashMap<String, HashMap<String, ArrayList<Any?>>> = HashMap()

        // Fill dictionary with current answers
        if (answers != null) {
            for (answerIndex in 0 until answers.length()) {
                val answerDictionary: JSONObject? = answers.getJSONObject(answerIndex)
                if (answerDictionary != null) {
                    for (key in answerDictionary.keys()) {
                        val questionDictionaryArray: JSONArray? = answerDictionary.optJSONArray(key)
                        if (questionDictionaryArray != null) {
                            for (questionDictionaryIndex in 0 until questionDictionaryArray.length()) {
                                val questionDictionary: JSONObject =
                                    questionDictionaryArray.getJSONObject(questionDictionaryIndex)
                                val questionKey: String = questionDictionary.optString("id")

                                val array: JSONArray? =
                                    questionDictionary.optJSONArray("answer")
                                if (array != null) {
                                    for (answerDictionaryArrayIndex in 0 until array.length()) {
                                        // IDs are kept as whatever type opt returns and are later
                                        // compared with == against each question's answer IDs.
                                        val answerObjectID: Any? =
                                            array.optJSONObject(answerDictionaryArrayIndex).opt("id")

                                        var vendorDictionary: HashMap<String, ArrayList<Any?>>? =
                                            dictionary[key]
                                        if (vendorDictionary == null) {
                                            vendorDictionary = HashMap()
                                            dictionary[key] = vendorDictionary
                                        }
                                        var answers: ArrayList<Any?>? = vendorDictionary[questionKey]
                                        if (answers == null) {
                                            answers = ArrayList()
                                            vendorDictionary[questionKey] = answers
                                        }
                                        answers.add(answerObjectID)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Update question valuation lists with new answers
        val questionsDictionary: HashMap<String, List<QuestionData>>? =
            highestOffer?.requiredQuestions
        if (questionsDictionary != null) {
            val questionsDictEnumeratorMap = questionsDictionary.entries
            for (questionsDictionaryMapEntry in questionsDictEnumeratorMap) {
                val vendorID: String = questionsDictionaryMapEntry.key
                val questions: List<QuestionData> = questionsDictionaryMapEntry.value
                for (question in questions) {
                    val vendorQuestionDictionary = dictionary[vendorID]
                    var answerIDs: ArrayList<Any?>? = null
                    if (vendorQuestionDictionary != null) {
                        answerIDs = vendorQuestionDictionary[question.id]
                    }
                    for (questionAnswer in question.getAnswers()) {
                        var answerID: Any? = null
                        if (answerIDs != null) {
                            // Found answers in dictionary, search if answer is in dictionary
                            for (currentAnswerID in answerIDs) {
                                if (currentAnswerID == questionAnswer.id) {
                                    answerID = currentAnswerID
                                    break
                                }
                            }
                        }
                        questionAnswer.selected = (answerID != null)
                    }
                }
            }
        }
    }

    companion object {

        private const val CLASS_NAME = "TradeInWorkflowService"
        private const val API_VERSION = 4.17
        private const val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID"

        /**
         * getInstance uses double-checked locking on this volatile field; the context and
         * diagnostics service from the first call are kept for the process and later arguments are
         * ignored.
         */
        @Volatile
        private var sharedInstance: TradeInWorkflowService? = null

        fun getInstance(context: Context, diagnosticsService: DiagnosticsService): TradeInWorkflowService {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: TradeInWorkflowService(context, diagnosticsService).also { sharedInstance = it}
            }
        }

        /**
         * path is the endpoint segment resolveOffer posts to for each resolution.
         */
        enum class TradeInOfferResolution(val path: String) {
            ACCEPT("accept_offer"), DECLINE("cancel_offer")
        }
    }

    /* Requests */
    private fun getHighestPriceRequset(): GetPriceRequset {
        // Blocks on the currency and customer-name lookups before building. Empty transaction and
        // workflow IDs are sent as null, the language is the default locale's lowercased, and
        // userInformation must be present or !! throws. getDeviceInformation runs here too, so
        // before any highest offer exists in the session the inventory ID is null.
        updateCurrency()
        val deviceInformation = getDeviceInformation()
        updateCustomerName()
        return GetPriceRequset(
            API_VERSION,
            customerName,
            customerID,
            productID,
            Locale.getDefault().language.lowercase(Locale.ROOT),
            tradeInSessionConfig!!.customFields,
            WEB_CLIENT_ID,
            LICService.siteIdTradeIn,
            if (tradeInSessionConfig!!.transactionId.isNotEmpty()) tradeInSessionConfig!!.transactionId else null,
            if (tradeInSessionConfig!!.workflowId.isNotEmpty()) tradeInSessionConfig!!.workflowId else null,
            tradeInSessionConfig!!.userInformation!!,
            currency,
            deviceInformation
        )
    }

    /**
     * Adds the cached test results and current answers to the highest-price fields, so it belongs
     * after getHighestOffer and any answer or model updates; without a highest offer both lists
     * are empty.
     */
    private fun getFinalPriceRequset(): GetPriceRequset {
        updateCurrency()
        val deviceInformation = getDeviceInformation()
        val resultsArray = getTestResultsArray()
        val answersJSONArray = getAnswersJSONArray()
        updateCustomerName()
        return GetPriceRequset(
            API_VERSION,
            customerName,
            customerID,
            productID,
            Locale.getDefault().language.lowercase(Locale.ROOT),
            tradeInSessionConfig!!.customFields,
            WEB_CLIENT_ID,
            LICService.siteIdTradeIn,
            if (tradeInSessionConfig!!.transactionId.isNotEmpty()) tradeInSessionConfig!!.transactionId else null,
            if (tradeInSessionConfig!!.workflowId.isNotEmpty()) tradeInSessionConfig!!.workflowId else null,
            tradeInSessionConfig!!.userInformation!!,
            currency,
            deviceInformation,
            resultsArray,
            answersJSONArray
        )
    }

    /**
     * Empty IMEI, TAC, serial and alternative model names become null rather than blanks, and the
     * brand is sent only when it differs from the manufacturer.
     */
    private fun getDeviceInformation(): TradingDevice {

        val deviceInfo = DeviceInformation.getInstance(context)

        val brandName = if (DeviceInformation.getManufacturer() != deviceInfo.getBrandName()) deviceInfo.getBrandName() else null
        val cellularValue = deviceInfo.cellularTechnology
        // BOTH, GSM and CDMA give true, NONE gives false, and any other value leaves cellular
        // support null.
        val hasCellular = when (cellularValue) {
            DeviceInformation.CellularTechnology.BOTH, DeviceInformation.CellularTechnology.GSM, DeviceInformation.CellularTechnology.CDMA -> true
            DeviceInformation.CellularTechnology.NONE -> false
            else -> null
        }

        val imei = if (deviceInfo.getIMEI().isNotEmpty()) deviceInfo.getIMEI() else null
        val tacCode = if (deviceInfo.tacCode.isNotEmpty()) deviceInfo.tacCode else null
        val serialNumber = if (DeviceInformation.getSerialNumber()?.isNotEmpty() == true) DeviceInformation.getSerialNumber() else null

        // Ties the price request to the model picked in resolveModelSelection, if any.
        val inventoryID = highestOffer?.selectedModel?.inventoryID
        val alternativeModelNames = if (deviceInfo.getAlternativeModelNames().isNotEmpty()) deviceInfo.getAlternativeModelNames() else null

        return TradingDevice(
            DeviceInformation.getManufacturer(),
            brandName,
            DeviceInformation.getModelCode(),
            deviceInfo.getModelName(),
            deviceInfo.getStorage(),
            hasCellular,
            DeviceInformation.getHardwareID(),
            Build.DEVICE,
            imei,
            tacCode,
            serialNumber,
            deviceInfo.getModelID(),
            deviceInfo.getVariantID(),
            inventoryID,
            alternativeModelNames
        )
    }

    /**
     * A campaign is attached only when campaignId is non-null, its fields converted from org.json
     * to Gson by re-parsing. Unlike getDeviceInformation, the IMEI is sent as is and a missing
     * serial becomes an empty string. With a closed session the session ID becomes the string
     * "null" through Kotlin's nullable toString.
     */
    internal fun getAcceptOfferRequestJSON(
        sessionReportId: UUID,
        campaignId: String?,
        campaignFields: JSONArray?,
        offer: TradeInOffer
    ): AcceptOfferRequest {
        val deviceParams = DeviceInformation.getInstance(context)
        val campaign: Campaign? = if (campaignId != null) {
            val jsonCampaignFields = JsonParser.parseString(campaignFields.toString()).asJsonArray
            Campaign(
                campaignId,
                jsonCampaignFields
            )
        } else {
            null
        }

        updateCustomerName()
        return AcceptOfferRequest(
            API_VERSION,
            customerName,
            customerID,
            productID,
            Locale.getDefault().language.lowercase(Locale.ROOT),
            tradeInSessionConfig!!.customFields,
            WEB_CLIENT_ID,
            LICService.siteIdTradeIn,
            if (tradeInSessionConfig!!.transactionId.isNotEmpty()) tradeInSessionConfig!!.transactionId else null,
            if (tradeInSessionConfig!!.workflowId.isNotEmpty()) tradeInSessionConfig!!.workflowId else null,
            tradeInSessionConfig!!.userInformation,
            offer.offerID.toString(),
            offer.vendorID.toString(),
            sessionReportId.toString(),
            tradeInSessionConfig?.sessionId.toString(),
            deviceParams.getIMEI(),
            DeviceInformation.getSerialNumber() ?: "",
            campaign
        )
    }

    /**
     * Carries the same common request fields as the other builders, plus offer and vendor IDs, the
     * report ID and the caller's cancel reason.
     */
    internal fun getCancelOfferRequestJSON(
        sessionReportId: UUID,
        cancelReason: Int?,
        offer: TradeInOffer
    ): CancelOfferRequest {
        updateCustomerName()
        return CancelOfferRequest(
            API_VERSION,
            customerName,
            customerID,
            productID,
            Locale.getDefault().language.lowercase(Locale.ROOT),
            tradeInSessionConfig!!.customFields,
            WEB_CLIENT_ID,
            LICService.siteIdTradeIn,
            if (tradeInSessionConfig!!.transactionId.isNotEmpty()) tradeInSessionConfig!!.transactionId else null,
            if (tradeInSessionConfig!!.workflowId.isNotEmpty()) tradeInSessionConfig!!.workflowId else null,
            tradeInSessionConfig!!.userInformation!!,
            offer.offerID.toString(),
            offer.vendorID.toString(),
            sessionReportId.toString(),
            tradeInSessionConfig?.sessionId.toString(),
            cancelReason
        )
    }

    /**
     * DECLINE always sends the fixed cancel value 4 and ACCEPT sends null; a null reportID becomes
     * the string "null" through Kotlin's nullable toString.
     */
    private fun getResolvedOfferRequestJSON(
        offer: TradeInOffer,
        sessionReportId: UUID?,
        offerResolution: TradeInOfferResolution
    ): ResolvedOfferRequest {

        updateCustomerName()
        return ResolvedOfferRequest(
            API_VERSION,
            customerName,
            customerID,
            productID,
            Locale.getDefault().language.lowercase(Locale.ROOT),
            tradeInSessionConfig!!.customFields,
            WEB_CLIENT_ID,
            LICService.siteIdTradeIn,
            if (tradeInSessionConfig!!.transactionId.isNotEmpty()) tradeInSessionConfig!!.transactionId else null,
            if (tradeInSessionConfig!!.workflowId.isNotEmpty()) tradeInSessionConfig!!.workflowId else null,
            tradeInSessionConfig!!.userInformation!!,
            offer.offerID.toString(),
            offer.vendorID.toString(),
            tradeInSessionConfig?.sessionId.toString(),
            sessionReportId.toString(),
            if (offerResolution == TradeInOfferResolution.DECLINE) 4 else null
        )
    }

    /**
     * Serialises the highest offer's question state as [{vendorID: [{correlator_id, id,
     * answer:[{id}]}]}], listing only selected answers, so a question with none selected still
     * appears with an empty answer array. correlator_id appears only when the vendor has a
     * correlated ID, and no highest offer gives an empty array.
     */
    private fun getAnswersJSONArray(): JsonArray {
        val answersArray = JSONArray()

        val questionsDictionary = highestOffer?.requiredQuestions

        if (questionsDictionary != null) {
            for ((key, value) in questionsDictionary) {
                val vendorAnswersJSON = JSONObject()
                val vendorID: String = key

                val questionsArray = JSONArray()
                for (question in value) {
                    // Looked up per question but depends only on the vendor, so every question of
                    // one vendor carries the same correlator ID.
                    val correlatorID = getCorrelatedVendorID(vendorID)

                    val questionJSON = JSONObject()
                    correlatorID?.let {
                        questionJSON.put("correlator_id", correlatorID)
                    }
                    questionJSON.put("id", question.id)
                    val answerJSONArray = JSONArray()
                    for (answer in question.getAnswers()) {
                        if (answer.selected) {
                            val answerJSON = JSONObject()
                            answerJSON.put("id", answer.id)
                            answerJSONArray.put(answerJSON)
                        }
                    }
                    questionJSON.put("answer", answerJSONArray)

                    questionsArray.put(questionJSON)
                }

                vendorAnswersJSON.put(vendorID, questionsArray)
                answersArray.put(vendorAnswersJSON)
            }
        }

        return JsonParser.parseString(answersArray.toString()).asJsonArray
    }

    private fun getCorrelatedVendorID(vendorID: String): String? =
        highestOffer?.correlatedVendorMapping?.get(vendorID)

    /**
     * Builds one ResultObject per entry of the highest offer's tests_required, taking the ID from
     * an object's id field or from a plain number. Example: entries [1012, {"id":1003}] with
     * headset 1 in the cached box-content status give (1012, true) and (1003, true). A
     * JSONException stops the loop and returns what was collected; no highest offer or no
     * tests_required gives an empty list.
     */
    private fun getTestResultsArray(): ArrayList<ResultObject> {
        val results = ArrayList<ResultObject>()

        if (highestOffer != null) {
            try {
                highestOffer!!.offerDetails.optJSONArray("tests_required")?.let { testIDs ->

                    val numOfTestIds = testIDs.length()
                    for (i in 0 until numOfTestIds) {

                        val testIdObj = testIDs.optJSONObject(i)
                        // An object without an id field yields 0 through optInt's default.
                        val testId: Int = testIdObj?.optInt("id") ?: testIDs.optInt(i)
                        var value: Any? = null

                        when {
                            // Branch order matters: IDs of 1010 and up are always true, 1000 to
                            // 1009 come from the cached box-content test, and anything lower maps
                            // to a diagnostics test case.
                            testId >= 1010 -> value = true

                            testId >= 1000 -> {
                                // Reads the value object of the status's first data entry; IDs
                                // 1001 to 1005 each check one field for 1, and any other ID in
                                // this range, or no cached status, leaves null.
                                val status = testCaseResults[DiagnosticsConstants.TestCase.TC_SALES_BOX_CONTENT]
                                status?.run {
                                    val salesBoxContentJsonObject = Utilities.toJsonObject(this)
                                        .getJSONArray("data")
                                        .getJSONObject(0)
                                        .getJSONObject("value")

                                    value = when (testId) {
                                        1001 -> salesBoxContentJsonObject.getInt("simtool") == 1
                                        1002 -> salesBoxContentJsonObject.getInt("guides") == 1
                                        1003 -> salesBoxContentJsonObject.getInt("headset") == 1
                                        1004 -> salesBoxContentJsonObject.getInt("usbcable") == 1
                                        1005 -> salesBoxContentJsonObject.getInt("charger") == 1
                                        else -> null
                                    }
                                }
                            }

                            else -> {
                                // IDs with no matching test case, or with no cached status, send
                                // null, and the battery case always sends null.
                                val testCase = DiagnosticsConstants.TestCase.fromInteger(testId)
                                testCase?.let { tc ->
                                    val status: TestCaseStatus? = testCaseResults[tc]
                                    status?.run {
                                        if (tc != DiagnosticsConstants.TestCase.TC_BATTERY) {
                                            // Grading tests send their 1 to 6 grade raised by
                                            // four, e.g. grade 3 gives 7, and any other grade
                                            // gives 0; other tests send true when passed, false
                                            // for any other result and null when not supported by
                                            // the device.
                                            value =
                                                if (tc == DiagnosticsConstants.TestCase.TC_SCREEN_CONDITION
                                                    || tc == DiagnosticsConstants.TestCase.TC_BODY_SHAPE
                                                    || tc == DiagnosticsConstants.TestCase.TC_BACK_COVER
                                                    || tc == DiagnosticsConstants.TestCase.TC_DEVICE_GRADE
                                                )
                                                    when (Utilities.toJsonObject(this)
                                                        .getJSONArray("data")
                                                        .getJSONObject(0)
                                                        .getJSONObject("value")
                                                        .getInt("grade")
                                                    ) {
                                                        1 -> 5
                                                        2 -> 6
                                                        3 -> 7
                                                        4 -> 8
                                                        5 -> 9
                                                        6 -> 10
                                                        else -> 0
                                                    }
                                                else
                                                    if (testCaseResult != DiagnosticsConstants.TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE) testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_PASSED else null
                                        }
                                    }
                                }
                            }
                        }
                        // Each entry is added even when its value stays null.
                        results.add(ResultObject(testId, value))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.e("Error: $e")
            }
        }

        return results
    }
}
