/*
 * Wraps a license server behind one process-wide object. A caller first stores the session,
 * product, client and key values with startSession. Every other request checks them, then sends
 * through NetworkUtils.getLicenseRepository on a new IO coroutine and reports back through a
 * callback. Bundle work has an order: allocateBundle stores allocationID and bundleID, and
 * allocateOperation needs both. Operations whose request fails are written to a file cache, and
 * sendCachedAllocationData later sends them again. closeSession clears the session, the cache
 * handle, the allocation and the recorded operation results.
 */
package com.syneto.licenseservice

import android.content.Context
import com.syneto.datacontainers.FileCache
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.CreateBundleAllocationOperationRequest
import com.syneto.helpermodule.network.data.request.CreateBundleAllocationRequest
import com.syneto.helpermodule.network.data.request.GetCustomerRequest
import com.syneto.helpermodule.network.data.request.GetFeaturesRequest
import com.syneto.helpermodule.network.data.request.GetProductRequest
import com.syneto.helpermodule.network.data.request.GetSiteDetailsRequest
import com.syneto.helpermodule.network.data.request.StolenCheckRequest
import com.syneto.helpermodule.network.data.response.GetFeaturesResponse
import com.syneto.helpermodule.utils.Utilities
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.licenseservice.statuses.ProductStatus
import com.syneto.licenseservice.statuses.StolenCheckStatus
import com.syneto.mmrservice.DeviceInformation
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

object LICService {

    private const val CLASS_NAME = "LICService"

    /**
     * These four are set together by startSession and cleared together by closeSession. Requests
     * read productID, clientID and sessionID inside their coroutines, so they use whatever values
     * are current when the coroutine runs.
     */
    private var sessionID: String? = null
    private var productID: String? = null
    private var clientID: String? = null
    private var apiKey: String? = null
    /**
     * Maps an operation ID to true when its last answered allocation cost 0, and to false for any
     * other cost or a refused status. Both allocateOperation and the cache replay write to it,
     * checkRerunStatus reads it, and closeSession empties it.
     */
    private val operationStatus = HashMap<String, Boolean>()

    /**
     * Holds the last site ID that getSiteDetails received. closeSession does not reset it, so it
     * stays set after a session ends.
     */
    var siteIdTradeIn: String? = null
        private set

    /**
     * Check if a session is started
     *
     * @return true if there is a ongoing session
     */
    @JvmStatic
    val isSessionStarted: Boolean
        get() {
            // startSession assigns the four values only after all of them pass, and closeSession
            // nulls all four, so they are normally either all set or all null.
            return sessionID != null &&
                    productID != null &&
                    clientID != null &&
                    apiKey != null
        }

    /**
     * Start a new session
     *
     * @param sessionID session ID
     * @param productID product ID
     * @param clientID client ID
     * @param apiKey API key
     *
     * @return true if session started, false otherwise
     */
    @JvmStatic
    fun startSession(sessionID: String, productID: String, clientID: String, apiKey: String): Boolean {
        Log.d(CLASS_NAME, "startSession()", "Starting session")

        // The checks run in order and stop at the first empty value. On any failure no field is
        // assigned, so an earlier session, if there was one, stays in place.
        if (sessionID.isEmpty()) {
            Log.e(CLASS_NAME, "startSession()", "Session ID is empty.")
            return false
        }

        if (productID.isEmpty()) {
            Log.e(CLASS_NAME, "startSession()", "Product ID is empty.")
            return false
        }

        if (clientID.isEmpty()) {
            Log.e(CLASS_NAME, "startSession()", "Client ID is empty.")
            return false
        }

        if (apiKey.isEmpty()) {
            Log.e(CLASS_NAME, "startSession()", "API key is empty.")
            return false
        }

        // A second successful call overwrites these values but keeps allocationID, bundleID and
        // operationStatus. Only closeSession resets those.
        this.sessionID = sessionID
        this.productID = productID
        this.clientID = clientID
        this.apiKey = apiKey

        Log.d(CLASS_NAME, "startSession()", "Session started successfully.")
        return true
    }

    /**
     * Close the session
     */
    @JvmStatic
    fun closeSession() {
        Log.d(CLASS_NAME, "closeSession()", "Closing session.")

        // With the handle gone, cacheAllocationData writes nothing until sendCachedAllocationData
        // creates the container again. Files already on disk are not removed here.
        cacheContainer = null

        sessionID = null
        productID = null
        clientID = null
        apiKey = null

        // After this, checkRerunStatus returns null for every operation ID.
        operationStatus.clear()

        // With these cleared, allocateOperation refuses until allocateBundle creates a new bundle.
        allocationID = null
        bundleID = null
    }

    /**
     * Validate the product. The callback receives the request status
     * and the product status.
     *
     * @param context Android context
     * @param callback Callback function to be invoked upon operation completion
     */
    @JvmStatic
    fun validateProduct(
        context: Context,
        callback: ((Boolean, ProductStatus) -> Unit)
    ) {
        Log.d(CLASS_NAME, "validateProduct()", "Validating product.")

        // This early failure calls the callback synchronously on the caller's thread. The other
        // paths call it later from an IO worker thread.
        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "validateProduct()", "Session not started. Can't validate product.")
            callback.invoke(false, ProductStatus.UNKNOWN)
            return
        }

        // Each call makes its own CoroutineScope that nothing keeps or cancels, so the request
        // still completes after closeSession.
        CoroutineScope(Dispatchers.IO).launch {
            val requestModel = GetProductRequest(productId = productID)
            val result = NetworkUtils.getLicenseRepository(context).getProduct(requestModel)

            if (result.isSuccess) {
                val getProductResponse = result.getOrNull()

                // This endpoint's status is a string. "0" means the product was found and "1007"
                // means the ID is unknown, which is reported as NOK. Any other status gives
                // UNKNOWN while the request still counts as successful.
                if (getProductResponse?.status == "0") {
                    Log.d(CLASS_NAME, "validateProduct()", "Product found for the ID: ${productID}.")

                    val product = getProductResponse.product
                    if (product != null) {
                        Log.d(CLASS_NAME, "validateProduct()", "Checking product status.")
                        // Only the exact text "OK" maps to ProductStatus.OK. Any other value,
                        // including different letter case, gives NOK.
                        if (product.productStatus == "OK") {
                            Log.d(CLASS_NAME, "validateProduct()", "Product status is OK.")
                            callback.invoke(true, ProductStatus.OK)
                        } else {
                            Log.e(CLASS_NAME, "validateProduct()", "Product is expired or disabled.")
                            callback.invoke(true, ProductStatus.NOK)
                        }
                    }
                } else if (getProductResponse?.status == "1007") {
                    Log.e(CLASS_NAME, "validateProduct()", "Product not found for the ID: ${productID}.")
                    callback.invoke(true, ProductStatus.NOK)
                } else {
                    callback.invoke(true, ProductStatus.UNKNOWN)
                }
            } else {
                // The Boolean is false only when the transport result failed. Answers that the
                // server rejects still pass true.
                Log.e(CLASS_NAME, "validateProduct()", "Product couldn't be validated.")
                callback.invoke(false, ProductStatus.UNKNOWN)
            }
        }
    }

    /**
     * Looks up a customer by ID. The Boolean is false only on a transport failure. The name is
     * null when the status is not 0 or the response carries no customer.
     */
    @JvmStatic
    fun getCustomerName(
        context: Context,
        customerID: String,
        callback: ((Boolean, String?) -> Unit)
    ) {
        Log.d(CLASS_NAME, "getCustomerName()", "Getting customer name.")

        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "getCustomerName()", "Session not started. Can't get customer name.")
            callback.invoke(false, null)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val requestModel = GetCustomerRequest(customerId = customerID)
            val result = NetworkUtils.getLicenseRepository(context).getCustomer(requestModel)

            if (result.isSuccess) {
                val getCustomerResult = result.getOrNull()

                // Unlike the product call, this status is compared as the number 0.
                if (getCustomerResult?.status == 0) {
                    var customerName: String? = null
                    val customer = getCustomerResult.customer
                    if (customer != null) {
                        customerName = customer.name
                    }

                    callback.invoke(true, customerName)
                } else {
                    callback.invoke(true, null)
                }
            } else {
                callback.invoke(false, null)
            }
        }
    }

    /**
     * Get the product's services.
     *
     * The callback params are the request status, a list of services and a error message (if applicable).
     *
     * @param context Android context
     * @param callback Callback function to be invoked upon operation completion
     */
    @JvmStatic
    fun getServices(context: Context, callback: ((Boolean, List<String>, String) -> Unit)) {
        Log.d(CLASS_NAME, "getServices()", "Getting product services.")

        // The list is created before the session check, so even the failure callbacks receive an
        // empty list rather than null.
        val servicesResult: MutableList<String> = mutableListOf()

        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "getServices()", "Session not started. Can't get product services.")
            callback.invoke(false, servicesResult, "Session not started. Can't get product services.")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val requestModel = GetFeaturesRequest(productId = productID)
            var result: Result<GetFeaturesResponse>? = null
            val repository = NetworkUtils.getLicenseRepository(context)
            var isRequestSuccess = false
            var i = 0

            // Makes up to three attempts. The sleep also follows the last failed attempt, so three
            // failures wait about 900 ms before the failure callback. Thread.sleep blocks the IO
            // worker thread instead of suspending.
            while (!isRequestSuccess && i < 3) {
                result = repository.getFeatures(requestModel)
                isRequestSuccess = result.isSuccess

                i++

                if (!isRequestSuccess) {
                    Thread.sleep(300)
                }
            }

            if (result != null && result.isSuccess) {
                val getFeaturesResult = result.getOrNull()

                if (getFeaturesResult?.status == 0) {
                    val featuresArray = getFeaturesResult.features

                    if (featuresArray != null) {
                        for (feature in featuresArray) {
                            val service = feature.applicationId?.lowercase()

                            // Each ID is lowercased before the duplicate check, so IDs that differ
                            // only in case collapse into one entry: "Mail" and "mail" give one
                            // "mail". The literal text "null" is also skipped.
                            if (!service.isNullOrEmpty() && service != "null" && !servicesResult.contains(service)) {
                                servicesResult.add(service)
                            }
                        }
                    }

                    // This same message string is sent whatever the list contains, so the Boolean
                    // is what tells success apart.
                    callback.invoke(true, servicesResult, "Service started or error in network request")
                } else {
                    // A non-zero status counts as failure here. getFeatures instead reports true
                    // with an empty list.
                    callback.invoke(false, servicesResult, "Empty JSON features")
                }
            } else {
                callback.invoke(false, servicesResult, "JSON response is null productID: $productID")
            }
        }
    }

    /**
     * Get the product's features.
     *
     * The callback params are the request status and a list of features.
     *
     * @param context Android context
     * @param callback Callback function to be invoked upon operation completion
     */
    @JvmStatic
    fun getFeatures(context: Context, callback: ((Boolean, List<String>) -> Unit)) {
        Log.d(CLASS_NAME, "getFeatures()", "Getting product features.")

        val featuresResult: MutableList<String> = mutableListOf()

        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "getFeatures()", "Session not started. Can't get product features.")
            callback.invoke(false, featuresResult)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Calls the same endpoint as getServices, but with one attempt and no retry.
            val requestModel = GetFeaturesRequest(productId = productID)
            val result = NetworkUtils.getLicenseRepository(context).getFeatures(requestModel)

            if (result.isSuccess) {
                val getFeaturesResult = result.getOrNull()
                if (getFeaturesResult?.status == 0) {
                    val featuresArray = getFeaturesResult.features

                    if (featuresArray != null) {
                        for (feature in featuresArray) {
                            // Flattens the appFeatures of every entry into one list. The inner
                            // featuresArray and feature names shadow the outer ones.
                            val featuresArray = feature.appFeatures

                            if (featuresArray != null) {
                                for (featureObject in featuresArray) {
                                    val feature = featureObject.featureId?.lowercase()

                                    // Uses the same lowercasing and de-duplication as getServices,
                                    // so the IDs returned are always lowercase.
                                    if (!feature.isNullOrEmpty() && feature != "null" && !featuresResult.contains(feature)) {
                                        featuresResult.add(feature)
                                    }
                                }
                            }
                        }
                    }
                }

                // Any successful transport result lands here. A non-zero status or missing
                // features therefore gives true with an empty list.
                callback.invoke(true, featuresResult)
            } else {
                callback.invoke(false, featuresResult)
            }
        }
    }

    /**
     * Asks the server for the stolen-check status of an IMEI, with an optional second IMEI. The
     * callback gets the transport result, the parsed status and the response's results as a
     * JSONArray.
     */
    @JvmStatic
    fun getGSMAStolenCheckStatus(
        context: Context,
        imei: String,
        imei2: String? = "",
        callback: ((Boolean, StolenCheckStatus, JSONArray?) -> Unit)
    ) {
        Log.d(CLASS_NAME, "getGSMAStolenCheckStatus()", "Getting stolen check status.")

        if (!isSessionStarted) {
            Log.e(
                CLASS_NAME,
                "getGSMAStolenCheckStatus()",
                "Session not started. Can't get stolen check status."
            )
            callback.invoke(false, StolenCheckStatus.UNKNOWN, null)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // An empty or null second IMEI is sent as null, so the default "" and an explicit null
            // behave the same.
            val requestModel = StolenCheckRequest(
                productId = productID,
                clientId = clientID,
                imei = imei,
                imei2 = if (!imei2.isNullOrEmpty()) imei2 else null
            )
            val result = NetworkUtils.getLicenseRepository(context).stolenCheck(requestModel)

            if (result.isSuccess) {
                val stolenCheckResponse = result.getOrNull()!!

                // A missing status uses UNKNOWN's own value. A status that StolenCheckStatus.from
                // does not recognise after lowercasing also becomes UNKNOWN, so the callback never
                // receives a null status.
                val status = stolenCheckResponse.status ?: StolenCheckStatus.UNKNOWN.value
                val stolenCheckStatus =
                    StolenCheckStatus.from(status.lowercase()) ?: StolenCheckStatus.UNKNOWN

                Log.d(
                    CLASS_NAME,
                    "getGSMAStolenCheckStatus()",
                    "Received stolen check status '$stolenCheckStatus' from the server"
                )

                // json messages array -> new JSON string
                val jsonArray = JSONArray(stolenCheckResponse.results.toString())

                callback.invoke(true, stolenCheckStatus, jsonArray)
            } else {
                callback.invoke(false, StolenCheckStatus.UNKNOWN, null)
            }
        }
    }

    /**
     * Takes productID as a parameter and skips the isSessionStarted check. clientID is still read
     * from the session field and is null when no session was started.
     */
    @JvmStatic
    fun getGSMAStolenCheckStatusNew(
        context: Context,
        imei: String,
        imei2: String? = "",
        productID: String,
        callback: ((Boolean, StolenCheckStatus, JSONArray?) -> Unit)
    ) {
        Log.d(CLASS_NAME, "getGSMAStolenCheckStatusNew()", "Getting stolen check status.")

        CoroutineScope(Dispatchers.IO).launch {
            val requestModel = StolenCheckRequest(
                productId = productID,
                clientId = clientID,
                imei = imei,
                imei2 = if (!imei2.isNullOrEmpty()) imei2 else null
            )
            val result = NetworkUtils.getLicenseRepository(context).stolenCheck(requestModel)

            if (result.isSuccess) {
                val stolenCheckResponse = result.getOrNull()!!
                val status = stolenCheckResponse.status ?: StolenCheckStatus.UNKNOWN.value

                Log.d("LICService", "getGSMAStolenCheckStatusNew()", "response Status is.. $status")

                val stolenCheckStatus = StolenCheckStatus.from(status.lowercase()) ?: StolenCheckStatus.UNKNOWN

                Log.d("LICService", "getGSMAStolenCheckStatusNew()", "Received stolen check status '${stolenCheckStatus}' from the server")

                // When results is missing, the callback still receives an array, an empty one,
                // rather than null.
                val resultsJsonStr = stolenCheckResponse.results?.toString() ?: "[]"
                val jsonArray = JSONArray(resultsJsonStr)

                callback.invoke(true, stolenCheckStatus, jsonArray)
            } else if(result.exceptionOrNull() == ResultError.validationError) {
                Log.d("LICService", "getGSMAStolenCheckStatusNew()", "couldn't get license API token")
                callback.invoke(false, StolenCheckStatus.UNKNOWN, null)
            } else {
                Log.d("LICService", "getGSMAStolenCheckStatusNew()", "get product request failed")
                callback.invoke(false, StolenCheckStatus.UNKNOWN, null)
            }
        }
    }

    /**
     * Searches the product's features for one fixed feature ID and, inside it, one fixed property
     * ID, then passes that property's value. A result of true with null means the request worked
     * but nothing matched.
     */
    @JvmStatic
    fun getTradeInCurrency(context: Context, callback: ((Boolean, String?) -> Unit)) {
        Log.d(CLASS_NAME, "getTradeInCurrency()", "Getting Trade-In currency.")

        if (!isSessionStarted) {
            Log.e(
                CLASS_NAME,
                "getTradeInCurrency()",
                "Session not started. Can't get Trade-In currency."
            )
            callback.invoke(false, null)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val requestModel = GetFeaturesRequest(productId = productID)
            val result = NetworkUtils.getLicenseRepository(context).getFeatures(requestModel)
            var callbackCalled = false

            if (result.isSuccess) {
                val getFeaturesResult = result.getOrNull()
                if (getFeaturesResult?.status == 0) {
                    val featuresArray = getFeaturesResult.features

                    if (featuresArray != null) {
                        // Both keys are compared with lowercased IDs from the response. The
                        // response may use any case, but these constants must stay lowercase to
                        // match.
                        val tradeInFeatureKey = "604b3d98-028c-4f0e-b27f-b0ee20bd7fb7"
                        val tradeInAttributeKey = "91aa93617a56418e-916215946854d4ae.0000012e"

                        for (feature in featuresArray) {
                            val featuresArray = feature.appFeatures

                            if (featuresArray != null) {
                                for (featureObject in featuresArray) {
                                    val feature = featureObject.featureId?.lowercase()

                                    if (feature == tradeInFeatureKey) {
                                        val propsArray = featureObject.details

                                        if (propsArray != null) {
                                            for (propObject in propsArray) {
                                                val property = propObject.propId?.lowercase()

                                                if (property == tradeInAttributeKey) {
                                                    callback.invoke(true, propObject.value)
                                                    // The flag suppresses the fallback null callback
                                                    // below once a value has been delivered.
                                                    callbackCalled = true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Also reached when the status is not 0 or the feature list is missing, so those
                // cases report true with null as well.
                if (!callbackCalled) {
                    callback.invoke(true, null)
                }
            } else {
                callback.invoke(false, null)
            }
        }
    }

    /**
     * Start a bundle allocation session. A bundle allocation
     * session indicates that one or more operations can follow.
     *
     * @param callback Callback function to be invoked upon operation completion
     */
    @JvmStatic
    fun allocateBundle(context: Context, sessionType: Int, callback: ((Boolean, Int, AllocationStatus) -> Unit)) {
        // Replays cached operations, then fetches the features. A bundle is created on the server
        // only when the feature list contains one fixed ID. Otherwise the call reports SUCCEEDED
        // with cost 0 and leaves allocationID and bundleID as they were.
        Log.d(CLASS_NAME, "allocateBundle()", "Allocating bundle.")

        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "allocateBundle()", "Session not started. Can't allocate bundle.")
            callback.invoke(false, 0, AllocationStatus.UNKNOWN)
            return
        }

        // Launches its own coroutine and returns at once, so the replay runs alongside the feature
        // lookup rather than before it.
        sendCachedAllocationData(context)

        // The lookup's success flag is ignored. If the lookup fails, the list is empty, so this
        // call reports SUCCEEDED with cost 0 and no bundle is created.
        LICService.getFeatures(context) { _, features ->
            if (features.contains("904a5c53-8876-3a0c-4c16-2dd525241398")) {
                // getFeatures returns lowercased IDs, so this constant must be lowercase to match.
                CoroutineScope(Dispatchers.IO).launch {
                    val details = DeviceInformation.getInstance(context)
                    val imei = details.getGeneratedDeviceId()

                    val requestBody = CreateBundleAllocationRequest(
                        productId = productID,
                        uniqueId = imei,
                        sessionType = sessionType,
                        serviceType = "ddff4276-dfc0-48cd-a290-4bf78cefff44"
                    )

                    val result =
                        NetworkUtils.getLicenseRepository(context).createBundleAllocation(requestBody)

                    if (result.isSuccess) {
                        val createBundleAllocationResult = result.getOrNull()!!
                        if (createBundleAllocationResult.status == 0) {
                            val operationCost = createBundleAllocationResult.operationCost

                            // These are stored only on status 0. A FAILED answer leaves any
                            // earlier allocation in place, and allocateOperation keeps using it.
                            allocationID = createBundleAllocationResult.allocationId
                            bundleID = createBundleAllocationResult.bundleId

                            // The cost passed on is the server's operationCost on success, -1 when
                            // the server refuses, and 0 when the request fails or no bundle was
                            // needed.
                            callback.invoke(true, operationCost, AllocationStatus.SUCCEEDED)
                        } else {
                            callback.invoke(true, -1, AllocationStatus.FAILED)
                        }
                    } else {
                        callback.invoke(false, 0, AllocationStatus.UNKNOWN)
                    }
                }
            } else {
                callback.invoke(true, 0, AllocationStatus.SUCCEEDED)
            }
        }
    }

    /**
     * Allocate an operation in the allocated bundle
     *
     * @param operationID Unique operation ID
     * @param operationStat Indication whether operation executed successfully or not
     * @param callback Callback function to be invoked upon operation completion
     */
    @JvmStatic
    fun allocateOperation(context: Context, operationType: Int, operationID: String, operationStat: Int, callback: ((Boolean, Int, AllocationStatus) -> Unit)) {
        // Records one operation against the current bundle. If the request fails in transport, the
        // request body is cached under operationID. The next allocateBundle or allocateOperation
        // call then sends it again.
        Log.d(CLASS_NAME, "allocateOperation()", "Allocating operation.")

        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "allocateOperation()", "Session not started. Can't allocate operation.")
            callback.invoke(false, 0, AllocationStatus.UNKNOWN)
            return
        }

        // Needs a bundle from a successful allocateBundle. closeSession clears these two fields,
        // and allocateBundle sets them only when the server creates a bundle.
        if (allocationID == null || bundleID == null) {
            Log.e(CLASS_NAME, "allocateOperation()", "Bundle is not allocated. Can't allocate operation.")
            callback.invoke(false, 0, AllocationStatus.UNKNOWN)
            return
        }

        sendCachedAllocationData(context)

        CoroutineScope(Dispatchers.IO).launch {
            // The body also carries sessionID, so a cached request later replays with the session
            // that was current when the operation first ran.
            val requestBody = CreateBundleAllocationOperationRequest(
                allocationId = allocationID!!,
                bundleId = bundleID!!,
                operationStatus = operationStat,
                operationType = operationType,
                operationId = operationID,
                sessionId = sessionID
            )
            val result = NetworkUtils.getLicenseRepository(context).createBundleAllocationOperation(requestBody)

            if (result.isSuccess) {
                val createBundleAllocationOperationResult = result.getOrNull()!!
                if (createBundleAllocationOperationResult.status == 0) {
                    val operationCost = createBundleAllocationOperationResult.operationCost
                    // For example, a cost of 0 stores true and a cost of 2 stores false.
                    // checkRerunStatus returns this flag.
                    operationStatus[operationID] = operationCost == 0
                    callback.invoke(true, operationCost, AllocationStatus.SUCCEEDED)
                } else {
                    operationStatus[operationID] = false
                    callback.invoke(true, -1, AllocationStatus.FAILED)
                }
            } else {
                // Nothing is written when cacheContainer is still null, because
                // cacheAllocationData uses a safe call. That is the case before any replay has
                // created it, or after closeSession.
                cacheAllocationData(operationID, requestBody)
                callback.invoke(false, 0, AllocationStatus.UNKNOWN)
            }
        }
    }

    /**
     * Get a site's details
     *
     * @param context
     * @param siteID Site Id
     * @param callback Callback function to be invoked upon operation completion
     */
    @JvmStatic
    fun getSiteDetails(context: Context, siteID: String, callback: ((Boolean, SiteDetailsData?) -> Unit)) {
        // Fetches one site by ID. On status 0 the site is passed to the callback and its siteId is
        // kept in siteIdTradeIn.
        Log.d(CLASS_NAME, "getSiteDetails()", "Getting site details.")

        if (!isSessionStarted) {
            Log.e(CLASS_NAME, "getSiteDetails()", "Session not started. Can't get site details.")
            callback.invoke(false, null)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {

            val requestBody = GetSiteDetailsRequest(
                siteId = siteID
            )
            val result = NetworkUtils.getLicenseRepository(context).getSiteDetails(requestBody)
            if (result.isSuccess) {
                val getSiteDetailsResponse = result.getOrNull()!!
                if (getSiteDetailsResponse.status == 0) {
                    val site = getSiteDetailsResponse.site
                    // The callback runs before siteIdTradeIn is assigned, so code inside the
                    // callback still reads the previous value.
                    callback.invoke(true, site)
                    siteIdTradeIn = site.siteId
                    Log.e(CLASS_NAME, "getSiteIdTradeIn()", siteIdTradeIn.toString())
                } else {
                    callback.invoke(true, null)
                }
            } else {
                callback.invoke(false, null)
            }
        }
    }

    fun checkRerunStatus(operationID: String): Boolean? {
        return operationStatus[operationID]
    }

    /**
     * Created lazily by initCacheContainer and set back to null by closeSession.
     */
    private var cacheContainer: FileCache? = null
    private var allocationID: String? = null
    private var bundleID: String? = null

    @Synchronized
    private fun initCacheContainer(context: Context) {
        if (cacheContainer == null) {
            cacheContainer =
                FileCache(context, "lic", "/ExampleVendor/LicenseService")
        }
    }

    /**
     * Turns the request into JSON with Utilities.toJsonString and stores it under the operation
     * ID. sendCachedAllocationData reads it back into the same class.
     */
    private fun cacheAllocationData(operId: String, requestBody: CreateBundleAllocationOperationRequest) {
        val json = Utilities.toJsonString(requestBody)

        cacheContainer?.writeFile(operId, json)
    }

    /**
     * Sends each cached operation request again, one after another. A file is deleted only when
     * its request gets a transport success, whatever status the server returns, so failed sends
     * stay for the next call.
     */
    private fun sendCachedAllocationData(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            initCacheContainer(context = context)

            // Leaves the coroutine without any callback or log when there is no container or the
            // directory listing is null.
            val container = cacheContainer ?: return@launch
            val cachedItems = container.listFiles(container.getCacheDirectory()) ?: return@launch

            // sorted() orders File objects by path, not by when they were written. Directories are
            // skipped.
            cachedItems.sorted().forEach { fileItem ->
                if (fileItem.isDirectory) return@forEach

                try {
                    val request = Utilities.getObject(
                        container.readFile(fileItem),
                        CreateBundleAllocationOperationRequest::class.java
                    )
                    // The operation ID comes from the stored body rather than the file name, so
                    // operationStatus is keyed the same way as in the original call.
                    val operId = request.operationId

                    val result =
                        NetworkUtils.getLicenseRepository(context).createBundleAllocationOperation(request)

                    if (result.isSuccess) {
                        val createBundleAllocationOperationResult = result.getOrNull()!!

                        if (createBundleAllocationOperationResult.status == 0) {
                            operationStatus[operId] =
                                createBundleAllocationOperationResult.operationCost == 0
                        } else {
                            operationStatus[operId] = false
                        }

                        // The file is deleted after any answered request, even a refused one, so a
                        // refusal is never sent again. A transport failure keeps the file.
                        fileItem.delete()
                    }
                } catch (e: BadPaddingException) {
                    // This and the two handlers below only log. The file stays on disk and is
                    // tried again on the next replay.
                    Log.e(
                        CLASS_NAME,
                        "loadCachedOperations()",
                        "Cannot load JSON data from cached file: ${fileItem.absolutePath} -> Invalid padding",
                        e
                    )
                } catch (e: IllegalBlockSizeException) {
                    Log.e(
                        CLASS_NAME,
                        "loadCachedOperations()",
                        "Cannot load JSON data from cached file: ${fileItem.absolutePath} -> Illegal block size",
                        e
                    )
                } catch (e: Exception) {
                    Log.e(
                        CLASS_NAME,
                        "loadCachedOperations()",
                        "Cannot load JSON data from cached file: ${fileItem.absolutePath}",
                        e
                    )
                }
            }
        }
    }

    /**
     * Returns "" when allocationID is null, for example before a bundle is created or after
     * closeSession.
     */
    @JvmStatic
    fun getAllocationID() = allocationID ?: ""
}
