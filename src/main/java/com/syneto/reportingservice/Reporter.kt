/*
 * Builds operation reports for one session, posts them on IO coroutines, and turns each server or
 * network result into a status for a completion callback and for registered listeners. A session
 * runs from sendSessionStartReport, which sets the session type and restarts the sequence counter,
 * through reports numbered by getSessionDetails, to sendSessionStopReport, whose success sets
 * finalized and blocks further public sends. Some failed sends are encrypted and written to a
 * capped cache directory by cacheJSONData. postCachedJSONData decrypts, deletes and resends them
 * before every public send and when sendCachedReports is called. Successful non-email sends also
 * record the session ID per customer, product and workflow type in shared preferences.
 */
package com.syneto.reportingservice

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.syneto.datacontainers.UserIdentificationData
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.data.request.reporter.ReportDataRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportEmailRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.helpermodule.network.data.request.reporter.SessionDetails
import com.syneto.helpermodule.network.data.response.SendReportResponse
import com.syneto.helpermodule.utils.Utilities
import com.syneto.licenseservice.LICService
import com.syneto.reportingservice.Utils.getDeviceObject
import com.syneto.reportingservice.Utils.getTimestamp
import com.syneto.reportingservice.Utils.getUTCOffsetInSeconds
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends session and operation reports, and keeps failed ones as encrypted files under the app's
 * files directory so they can be sent later. The AES key for those files is random, wrapped with
 * an RSA key pair held in the Android key store, and stored in the "reporting" shared preferences;
 * each file carries its own random IV in front of its ciphertext.
 */
class Reporter(
    private val context: Context,
    private val sessionConfig: ReportingSessionConfig
) {
    /**
     * Read from sessionConfig once, at construction. saveWorkflowSessionID does nothing unless
     * both customerID and productID are non-empty, and sendReport refuses every report while
     * productID is empty.
     */
    private val productID = sessionConfig.licenseInformation.productId
    private val customerID = sessionConfig.licenseInformation.customerId
    /**
     * String form of the configured session ID. It goes into every operation built here and is the
     * value saveWorkflowSessionID records.
     */
    val sessionID: String = sessionConfig.sessionID.toString()
    private val workflowType = sessionConfig.workflowType

    /**
     * sendReport refuses every report while either of these is empty.
     */
    private val reportingKey = sessionConfig.reportingInformation.key
    private val reportingClientID = sessionConfig.reportingInformation.clientId
    /**
     * Set to true only by a successful stop report and back to false by a session start. While it
     * is true, the public sendReport answers INTERNAL_ERROR without sending.
     */
    var finalized = false
        private set

    /**
     * sendReport copies this into the device object of each report at send time, overwriting any
     * inventory ID the device already had, even with null.
     */
    private var inventoryID: String? = null
    /**
     * 0 means no session has started. In that state a start report is allowed, a stop report is
     * refused, and getSessionDetails hands out sequence number 0.
     */
    private var sessionType = 0
    private var userIdentificationData: UserIdentificationData? = null
    /**
     * Next sequence number to hand out. A session start resets it to 1, and getSessionDetails
     * advances it under the object's lock.
     */
    private var sequenceNumber = 1
    /**
     * Stays null if opening the key store fails. Every later RSA call then throws, and the
     * exception is handled by the catch of whichever caller reached it.
     */
    private var keyStore: KeyStore? = null
    /**
     * Guarded by the object's lock, because notifications arrive from IO coroutine threads while
     * register and unregister come from callers.
     */
    private val reportingListeners = ArrayList<ReportingListener>()

    init {
        // Makes sure the RSA key pair exists under KEY_STORE_ALIAS, then that a wrapped AES key
        // and a wrapped fallback IV are stored. Existing values are reused, so cache files written
        // by earlier instances stay decryptable.
        try {
            // The Android key store is opened with load(null); it takes no file or password.
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            keyStore!!.load(null)
            if (!keyStore!!.containsAlias(KEY_STORE_ALIAS)) {
                //RSA key pair used to wrap the AES key and IV, valid for 30 years
                val builder = KeyPairGeneratorSpec.Builder(context)
                    .setAlias(KEY_STORE_ALIAS)
                    .setSubject(X500Principal("CN=$KEY_STORE_ALIAS"))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(Calendar.getInstance().time)
                val endDate = Calendar.getInstance()
                endDate.add(Calendar.YEAR, 30)
                val spec = builder.setEndDate(endDate.time).build()
                // Generating inside the AndroidKeyStore provider stores the pair under the alias
                // in the spec, so the returned pair need not be kept.
                val keyPairGenerator = KeyPairGenerator.getInstance(RSA, ANDROID_KEY_STORE)
                keyPairGenerator.initialize(spec)
                keyPairGenerator.generateKeyPair()
            }
            // Both calls need the key pair created above. Each is a no-op when its value is
            // already stored.
            generateEncryptedKey()
            generateEncryptedKeyIv()
        } catch (e: Exception) {
            // Failures are logged and swallowed, so construction succeeds even without keys.
            // Caching then fails later, inside cacheJSONData's own catch.
            e.printStackTrace()
            Log.e(CLASS_NAME, "init()", "Error: $e")
        }
    }

    /**
     * Creates the IV only when none is stored. Files cached without their own IV are decrypted with
     * it, so replacing it would make those files unreadable.
     */
    private fun generateEncryptedKeyIv() {
        try {
            val ivString = readStringFromSharedPreferences(ENCRYPTED_IV)
            if (ivString == null) {
                // 16 random bytes are wrapped with the RSA public key and stored as Base64 with
                // flag 0 (DEFAULT). getSecretIV unwraps them with the private key.
                val encryptedIV = Base64.encodeToString(rsaEncrypt(getSecureRandomBytes()), 0)
                writeStringToSharedPreferences(ENCRYPTED_IV, encryptedIV)
            }
        } catch (e: Exception) {
            // On error no IV is stored, and getSecretIV calls this method again when it finds
            // none.
            e.printStackTrace()
        }
    }

    /**
     * Stores a new RSA-wrapped random 16-byte AES key only when none is stored. Every cache file
     * therefore uses the same key until clearSharedPrefs removes it.
     */
    private fun generateEncryptedKey() {
        try {
            val keyString = readStringFromSharedPreferences(ENCRYPTED_KEY)
            if (keyString == null) {
                val encryptedKey = Base64.encodeToString(rsaEncrypt(getSecureRandomBytes()), 0)
                writeStringToSharedPreferences(ENCRYPTED_KEY, encryptedKey)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Synchronized with notifyReportingDataSent, so a registration from another thread waits until
     * a running notification finishes.
     */
    @Synchronized
    fun registerReportingListener(reportingListener: ReportingListener) {
        reportingListeners.add(reportingListener)
    }

    @Synchronized
    fun unregisterReportingListener(reportingListener: ReportingListener) {
        // ArrayList.remove drops only the first equal entry. A listener registered twice is
        // notified twice, and still once after a single unregister.
        reportingListeners.remove(reportingListener)
    }

    /**
     * Applied by sendReport at send time, so it also affects operations that were built before
     * this call.
     */
    fun setDeviceInventoryID(inventoryID: String?) {
        this.inventoryID = inventoryID
    }

    /**
     * Read by getSessionDetails, so it only affects session details created after this call. With
     * null, userId and marketingConsent are not filled in.
     */
    fun setUserIdentificationData(userIdentificationData: UserIdentificationData?) {
        this.userIdentificationData = userIdentificationData
    }

    @Synchronized
    fun sendSessionStartReport(sessionType: Int) {
        // A second start is ignored once a session type is set, and nothing in this class resets
        // sessionType to 0. Passing 0 leaves the session unstarted, so a later call can still
        // start it.
        if (this.sessionType != 0) {
            //Already register session start
            return
        }
        this.sessionType = sessionType
        finalized = false
        // Restarting at 1 means the getSessionDetails call below takes number 1 for the start
        // report, and the next report gets 2.
        sequenceNumber = 1
        val uid = UUID.randomUUID().toString()
        val workflowID = sessionConfig.workflowID
        val workflowName = sessionConfig.workflowName
        val sessionDetails = getSessionDetails()
        // Workflow fields are attached only when both ID and name are non-empty; if only one is
        // set, both are left out.
        if (workflowID.isNotEmpty() && workflowName.isNotEmpty()) {
            sessionDetails.workflowId = workflowID
            sessionDetails.workflowName = workflowName
        }
        val operation = ReportOperation(
            uid,
            12,
            "SessionStart",
            getTimestamp(),
            getUTCOffsetInSeconds(),
            1,
            0,
            0,
            sessionID,
            getDeviceObject(context),
            sessionDetails
        )
        // The report is sent from allocateOperation's callback, which ignores its three arguments.
        // The values passed here match those of the operation built above.
        LICService.allocateOperation(
            context,
            12,
            uid,
            1
        ) { _, _, _ -> sendReport(operation) }
    }

    @Synchronized
    fun sendSessionStopReport() {
        // Refused when no session has started or after a successful stop. A failed stop leaves
        // finalized false, so this method may be called again.
        if (finalized || sessionType == 0) {
            //Already stopped or not yet started
            return
        }
        val uid = UUID.randomUUID().toString()
        // getSessionDetails(true) marks this report as the session's last and takes the next
        // sequence number, e.g. 3 after the start report and one other report.
        val operation = ReportOperation(
            uid,
            14,
            "SessionStop",
            getTimestamp(),
            getUTCOffsetInSeconds(),
            1,
            0,
            0,
            sessionID,
            getDeviceObject(context),
            getSessionDetails(true)
        )
        LICService.allocateOperation(
            context,
            14,
            uid,
            1
        ) { _, _, _ ->
            sendReport(operation) { status: Int ->
                if (status == ReportingStatus.SUCCESS) {
                    // Runs on the IO coroutine that handled the result. From here on the public
                    // sendReport refuses every report.
                    finalized = true
                }
            }
        }
    }

    @JvmOverloads
    @Synchronized
    fun sendReport(operation: ReportOperation, completion: ((Int) -> Unit)? = null) {
        // Cached reports are resent first, on the caller's thread and while holding this object's
        // lock. This happens even when the checks below then refuse the new report.
        postCachedJSONData()
        val reportID = operation.uid
        // Each refusal sends INTERNAL_ERROR to both the completion and the listeners, and caches
        // nothing.
        if (productID.isEmpty()) {
            Log.e(CLASS_NAME, "sendReport()", "Product ID is empty")
            completion?.let { it(ReportingStatus.INTERNAL_ERROR) }
            notifyReportingDataSent(ReportingStatus.INTERNAL_ERROR, reportID)
            return
        } else if (reportingKey.isEmpty() || reportingClientID.isEmpty()) {
            Log.e(CLASS_NAME, "sendReport()", "Missing required reporting information")
            completion?.let { it(ReportingStatus.INTERNAL_ERROR) }
            notifyReportingDataSent(ReportingStatus.INTERNAL_ERROR, reportID)
            return
        } else if (finalized) {
            Log.e(CLASS_NAME, "sendReport()", "Cannot send reports after being finalized")
            completion?.let { it(ReportingStatus.INTERNAL_ERROR) }
            notifyReportingDataSent(ReportingStatus.INTERNAL_ERROR, reportID)
            return
        } else {
            val deviceObject = operation.device
            // An operation without a device object is left as is; otherwise the current inventory
            // ID replaces the device's, null included.
            deviceObject?.inventoryId = inventoryID
            // Operations built outside this class may lack session details. Filling them in here
            // consumes a sequence number, just as the start and stop reports do.
            if (operation.sessionDetails == null) {
                operation.sessionDetails = getSessionDetails()
            }
            val report = Report(context, sessionConfig, operation)
            val reportData = report.reportDataRequest
            Log.d(CLASS_NAME, "sendReport()", "----- Report JSON: ${reportData} -----")
            // The operation's uid becomes the report ID given to listeners; a null uid throws
            // here.
            sendReport(reportData, reportID!!, completion)
        }
    }

    /**
     * Launches on a new IO coroutine scope and returns at once. Unlike the public overload it
     * checks neither credentials nor finalized, so cached reports are still resent after a session
     * is finalized.
     */
    private fun sendReport(
        reportDataRequest: ReportDataRequest,
        reportID: String,
        function: ((Int) -> Unit)?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val result =
                NetworkUtils.getReportRepository(context)
                    .report(reportDataRequest)
            val requestDataString = Utilities.toJsonString(reportDataRequest)
            // The name is built from the session ID and sequence number, so caching the same
            // report twice writes to one file.
            val fileID = getFileID(reportDataRequest)
            processResult(requestDataString, fileID, false, reportID, result, function)
        }
    }

    /**
     * Follows the report flow with the email endpoint and emailSend set, so a failure is cached
     * with the email flag for postCachedJSONData.
     */
    private fun sendEmailReport(
        reportEmailRequest: ReportEmailRequest,
        reportID: String?,
        function: ((Int) -> Unit)?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val result =
                NetworkUtils.getReportRepository(context)
                    .emailReport(reportEmailRequest)
            val requestDataString = Utilities.toJsonString(reportEmailRequest)
            // A new random name each time, so every failed email attempt is cached as a separate
            // file.
            val fileID = getEmailFileName()
            processResult(requestDataString, fileID, true, reportID, result, function)
        }
    }

    /**
     * Runs postCachedJSONData on a new thread without taking this object's lock. The completion is
     * passed to each resend, so it may be called once per cached file, or never when nothing is
     * cached.
     */
    fun sendCachedReports(completion: ((Int) -> Unit)? = null) {
        Thread { postCachedJSONData(completion) }.start()
    }

    /**
     * Example: after a start, the start report gets 1, a plain report 2, and the stop report 3
     * with isLast true. Before any start the number is 0 and the counter is left as it is.
     */
    private fun getSessionDetails(
        lastReport: Boolean = false,
    ): SessionDetails {
        val sessionDetails = SessionDetails(sessionType)
        // The lock keeps two concurrent callers from receiving the same sequence number.
        synchronized(this) {
            if (sessionType == 0) {
                sessionDetails.sequenceNumber = 0
            } else {
                sessionDetails.sequenceNumber = sequenceNumber++
                sessionDetails.isLast = lastReport
            }
        }
        // userId and marketingConsent are set only when identification data is present; otherwise
        // they keep the defaults of SessionDetails.
        userIdentificationData?.let {
            sessionDetails.userId = it.getUserID()
            sessionDetails.marketingConsent = it.marketingConsent
        }
        return sessionDetails
    }

    /**
     * Emails skip the product, credential and finalization checks. The completion gets SUCCESS or
     * INTERNAL_ERROR from processResult, and listeners hear about an email only when it fails,
     * with a null report ID.
     */
    fun sendEmailJSON(reportEmailRequest: ReportEmailRequest, function: (Int) -> Unit) {
        Log.d(
            CLASS_NAME,
            "sendEmailJSON: ",
            Utilities.toJsonString(reportEmailRequest)
        )
        //Send the email JSON
        sendEmailReport(reportEmailRequest, null, function)
    }

    /**
     * A server status of SUCCESS ends here. Any other status, including codes not listed, falls
     * through to log errorDetails and report INTERNAL_ERROR. Only DATABASE_ERROR, INTERNAL_ERROR,
     * SERVER_NOT_READY_YET, OBJECT_NOT_FOUND and SERVICE_IS_BUSY responses are cached; the other
     * listed codes are only logged. A failed call or an empty body is cached and reported as
     * INTERNAL_ERROR.
     */
    private fun processResult(
        dataRequest: String,
        fileName: String,
        emailSend: Boolean,
        reportID: String?,
        result: Result<SendReportResponse>,
        completion: ((Int) -> Unit)?
    ) {
        val reportTypeTag = if (emailSend) "email" else ""
        val sendReportResponse = result.getOrNull()
        // A successful result with a null body takes the else branch below and is cached like a
        // network failure.
        if (result.isSuccess && sendReportResponse != null) {
            when (sendReportResponse.status) {
                //Report sent successfully
                ReportingStatus.SUCCESS -> {
                    if (emailSend) {
                        Log.d(CLASS_NAME, "processResult()", "Email JSON send to server")
                    } else {
                        Log.d(CLASS_NAME, "processResult()", "Report sent to server successfully")
                        //Proceed with saving to the session ID if server sends status code 0
                        if (workflowType.isNotEmpty()) {
                            saveWorkflowSessionID(workflowType)
                        }
                        // Email successes skip this notification.
                        notifyReportingDataSent(ReportingStatus.SUCCESS, reportID)
                    }
                    completion?.let { it(ReportingStatus.SUCCESS) }
                    // The return keeps the failure notification after the when block from running.
                    return
                }
                //Failed to send report, some errors cache the json data to be sent later
                ReportingStatus.SIGNATURE_ERROR -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_SIGNATURE_ERROR"
                    )
                }

                ReportingStatus.AUTHENTICATION_ERROR -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_AUTHENTICATION_ERROR"
                    )
                }

                ReportingStatus.INVALID_PARAMETERS -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_INVALID_PARAMETERS"
                    )
                }

                ReportingStatus.DATABASE_ERROR -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_DATABASE_ERROR"
                    )
                    cacheJSONData(reportID, dataRequest, fileName, emailSend)
                }

                ReportingStatus.UNKNOWN_COMMAND -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_UNKNOWN_COMMAND"
                    )
                }

                ReportingStatus.INVALID_REQUEST_CONTENT -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_INVALID_REQUEST_CONTENT"
                    )
                }

                ReportingStatus.INTERNAL_ERROR -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_INTERNAL_ERROR"
                    )
                    cacheJSONData(reportID, dataRequest, fileName, emailSend)
                }

                ReportingStatus.SERVER_NOT_READY_YET -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_SERVER_NOT_READY_YET"
                    )
                    cacheJSONData(reportID, dataRequest, fileName, emailSend)
                }

                ReportingStatus.OBJECT_NOT_FOUND -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_OBJECT_NOT_FOUND"
                    )
                    cacheJSONData(reportID, dataRequest, fileName, emailSend)
                }

                ReportingStatus.SERVICE_IS_BUSY -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_SERVICE_IS_BUSY"
                    )
                    cacheJSONData(reportID, dataRequest, fileName, emailSend)
                }

                ReportingStatus.ACCESS_IS_DENIED -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_ACCESS_IS_DENIED"
                    )
                }

                ReportingStatus.INVALID_PDF -> {
                    Log.e(
                        CLASS_NAME,
                        "postJSONData()",
                        "Failed to send $reportTypeTag report to server! Error: REPORTING_STATUS_INVALID_PDF"
                    )
                }
            }
            Log.e(
                CLASS_NAME,
                "postJSONData()",
                "Error details: " + sendReportResponse.errorDetails
            )
            completion?.let { it(ReportingStatus.INTERNAL_ERROR) }
            notifyReportingDataSent(ReportingStatus.INTERNAL_ERROR, reportID)
        } else {
            // exceptionOrNull is null when the call succeeded with an empty body. In that case
            // nothing is logged, but the report is still cached.
            result.exceptionOrNull()
                ?.let { Log.e(CLASS_NAME, "processResult()", "Failed to send $reportTypeTag report to server!", it) }
            cacheJSONData(reportID, dataRequest, fileName, emailSend)
            completion?.let { it(ReportingStatus.INTERNAL_ERROR) }
            notifyReportingDataSent(ReportingStatus.INTERNAL_ERROR, reportID)
        }
    }

    /**
     * Writes one encrypted cache file on a new thread and returns at once. processResult fills the
     * first parameter with the report ID; it is stored under the product_id tag, and
     * postCachedJSONData reads it back as the report ID of the resend. The file holds the output
     * of encrypt for a JSON object with that ID, the serialized request and the email flag.
     */
    private fun cacheJSONData(
        productID: String?,
        requestData: String,
        fileName: String,
        isEmail: Boolean = false
    ) {
        Log.d(CLASS_NAME, "cacheJSONData()", "Caching JSON data")
        val cacheReportThread =
            Thread {
                try {
                    //Ensure cache directory exists
                    val cacheServiceDirectory = File(context.filesDir.toString() + CACHE_DIRECTORY_REPORTING)
                    if (!cacheServiceDirectory.exists()) {
                        if (!cacheServiceDirectory.mkdirs()) {
                            Log.e(
                                CLASS_NAME,
                                "cacheJSONData()",
                                "Could not create needed cache directories to path: " + cacheServiceDirectory.absolutePath
                            )
                            return@Thread
                        }
                    }

                    //Handle limit on number of cached files
                    val cachedFiles = cacheServiceDirectory.listFiles()
                    // With 10 or more files present, the single oldest file is removed before
                    // writing. Example: 10 files become 9, and a new name brings the count back to
                    // 10. With 12 present, only one is removed.
                    if (cachedFiles != null && cachedFiles.size >= MAX_CACHED_FILES) {
                        Log.d(
                            CLASS_NAME,
                            "cacheJSONData()",
                            "Number of cached files has exceeded its limit: $MAX_CACHED_FILES. Deleting oldest cached file."
                        )
                        val oldestFile = getOldestFile(cachedFiles)
                        oldestFile?.let {
                            if (!it.delete()) {
                                Log.e(
                                    CLASS_NAME,
                                    "cacheJSONData()",
                                    "Deleting oldest cached file failed due to unknown reason."
                                )
                            }
                        }
                    }
                    // FileOutputStream overwrites an existing file of the same name, which happens
                    // when a report with the same session and sequence number fails again.
                    val reportCacheFile =
                        File(cacheServiceDirectory.path + File.separator + fileName)
                    Log.d(
                        CLASS_NAME,
                        "cacheJSONData()",
                        "File to be cached: " + reportCacheFile.absolutePath
                    )
                    var out: OutputStream? = null
                    try {
                        out = FileOutputStream(reportCacheFile)
                        val cacheRoot = JSONObject()
                        // putOpt skips a null ID, and optString in postCachedJSONData then reads
                        // back an empty string.
                        cacheRoot.putOpt(CACHE_JSON_TAG_PRODUCT_ID, productID)
                        cacheRoot.put(CACHE_JSON_TAG_REPORT, requestData)
                        cacheRoot.put(CACHE_JSON_TAG_IS_EMAIL_REPORT, isEmail)
                        Log.d(
                            CLASS_NAME,
                            "cacheJSONData()",
                            "Original cache JSON: $cacheRoot"
                        )
                        val cacheRootStr = cacheRoot.toString()
                        // Any failure while building, encrypting or writing is logged by the catch
                        // below and ends the thread; this report is not cached again.
                        val encryptedCacheRootStr = encrypt(cacheRootStr)
                        out.write(encryptedCacheRootStr.toByteArray())
                    } catch (e: Exception) {
                        Log.e(
                            CLASS_NAME, "cacheJSONData()",
                            "Error writing to file: " + reportCacheFile.absolutePath
                        )
                        e.printStackTrace()
                    }
                    // The stream is closed outside the inner try, so the file handle is also
                    // released after a write failure.
                    out?.close()
                } catch (e: IOException) {
                    Log.e(CLASS_NAME, "cacheJSONData()", "Error caching JSON data to file: $e")
                    e.printStackTrace()
                }
            }
        cacheReportThread.start()
    }

    /**
     * Resends every cached file in sorted path order. Each file is read, decrypted and parsed,
     * then deleted before its resend is launched, so a resend that fails again is cached anew by
     * processResult. A file that cannot be read, decrypted or parsed throws before the delete and
     * stays for the next attempt.
     */
    private fun postCachedJSONData(completion: ((Int) -> Unit)? = null) {
        Log.d(CLASS_NAME, "postCachedJSONData()", "Posting cached JSON data")
        val cacheServiceDirectory = File(context.filesDir.toString() + CACHE_DIRECTORY_REPORTING)
        // sorted() compares paths as text, so report_s_10 comes before report_s_2. Resends are
        // launched in this order but run concurrently on IO coroutines.
        val cachedFiles = cacheServiceDirectory.listFiles()?.sorted()
        if (cachedFiles.isNullOrEmpty()) {
            Log.d(
                CLASS_NAME,
                "postCachedJSONData()",
                "No cached files in directory: " + cacheServiceDirectory.absolutePath
            )
            return
        }

        for (file in cachedFiles) {
            //Just in case there are any inner folders, ignore them
            if (file.isDirectory) {
                continue
            }
            Log.d(
                CLASS_NAME,
                "postCachedJSONData()",
                "Posting cached JSON file: " + file.absolutePath
            )
            val stringBuilder = StringBuilder()
            try {
                val bufferedReader = BufferedReader(InputStreamReader(FileInputStream(file)))
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    // Lines are joined with \n because encodeToString with flag 0 splits its
                    // output into lines; the Base64 decoder in decrypt skips those line breaks.
                    stringBuilder.append(line).append("\n")
                }
                bufferedReader.close()
                var cacheRootStr = stringBuilder.toString()
                cacheRootStr = decrypt(cacheRootStr)
                Log.d(
                    CLASS_NAME,
                    "postCachedJSONData()",
                    "Decrypted cache JSON: $cacheRootStr"
                )
                val cacheRoot = JSONObject(cacheRootStr)
                // optString gives an empty string when no ID was stored, and that string reaches
                // listeners as the report ID of the resend.
                val productID = cacheRoot.optString(CACHE_JSON_TAG_PRODUCT_ID)
                val isEmailReport = cacheRoot.optBoolean(CACHE_JSON_TAG_IS_EMAIL_REPORT)
                val reportJSONStr = cacheRoot.optString(CACHE_JSON_TAG_REPORT)
                // Sent again below; a send that fails again caches the report anew.
                file.delete()
                if (isEmailReport) {
                    val reportEmailRequest =
                        Utilities.getObject(reportJSONStr, ReportEmailRequest::class.java)
                    // A cached email was stored with a null ID, so its resend carries an empty
                    // string as its report ID.
                    sendEmailReport(reportEmailRequest, productID, completion)
                } else {
                    val reportDataRequest =
                        Utilities.getObject(reportJSONStr, ReportDataRequest::class.java)
                    // Uses the private overload, so credential and finalization checks do not
                    // apply to resends.
                    sendReport(reportDataRequest, productID, completion)
                }
            } catch (e: Exception) {
                Log.e(CLASS_NAME, "postCachedJSONData()", "Error reading cached JSON data: $e")
                e.printStackTrace()
            }
        }
    }

    /**
     * Records sessionID in the "sessions" preference. In version 2 it is stored as {"version":2,
     * customerID: {productID: {workflowType: [{timestamp, session_id}]}}}. A non-empty root
     * without version 2 keeps the older shape {customerID: [sessionID, ...]}. Example: an empty
     * root becomes version 2 with one entry for this session, and a second call for the same
     * session adds nothing.
     */
    @Synchronized
    private fun saveWorkflowSessionID(workflowType: String) {
        if (customerID.isNotEmpty() && productID.isNotEmpty()) {
            // The empty-object default means the first call starts from an empty root, which the
            // length check below turns into a version 2 document.
            val sessionsJson = readStringFromSharedPreferences("sessions", JSONObject().toString())
            val root = JSONObject(sessionsJson!!)
            val rootVersion = 2
            // An old-shape root is never migrated. optInt returns 0 for it, so it always takes the
            // legacy branch below.
            if (root.length() == 0 || root.optInt("version") == rootVersion) {
                root.put("version", rootVersion)
                var customerWorkflows = root.optJSONObject(customerID)
                if (customerWorkflows == null) {
                    val workflowSessions = JSONArray().put(createWorkflowObject(sessionID))
                    val workflowSession = JSONObject().put(workflowType, workflowSessions)
                    customerWorkflows = JSONObject().put(productID, workflowSession)
                    root.put(customerID, customerWorkflows)
                } else {
                    var workflows = customerWorkflows.optJSONObject(productID)
                    if (workflows == null) {
                        val workflowSessions = JSONArray().put(createWorkflowObject(sessionID))
                        workflows = JSONObject().put(workflowType, workflowSessions)
                        customerWorkflows.put(productID, workflows)
                    } else {
                        val workflowSessions = workflows.optJSONArray(workflowType)
                        if (workflowSessions == null) {
                            workflows.put(
                                workflowType,
                                JSONArray().put(createWorkflowObject(sessionID))
                            )
                        } else {
                            var sessionExists = false
                            // Duplicates are matched on session_id only, so the timestamp from the
                            // first recording is kept.
                            for (j in 0 until workflowSessions.length()) {
                                val workflowObject = workflowSessions.getJSONObject(j)
                                val workflowSessionID = workflowObject.getString("session_id")
                                if (workflowSessionID == sessionID) {
                                    sessionExists = true
                                    break
                                }
                            }
                            if (!sessionExists) {
                                workflowSessions.put(createWorkflowObject(sessionID))
                            }
                        }
                    }
                }
            } else {
                // Legacy shape: a flat array of session IDs per customer, with product and
                // workflow type not recorded.
                var sessionArray = root.optJSONArray(customerID)
                //Customer Found
                if (sessionArray != null) {
                    //Check if session ID exists in array
                    var sessionExists = false
                    for (i in 0 until sessionArray.length()) {
                        val storedSessionID = sessionArray.optString(i)
                        if (storedSessionID == sessionID) {
                            sessionExists = true
                            break
                        }
                    }
                    if (!sessionExists) {
                        sessionArray.put(sessionID)
                    }
                } else {
                    sessionArray = JSONArray().put(this.sessionID)
                    root.put(customerID, sessionArray)
                }
            }
            // Written back on every call, even when the session was already present.
            writeStringToSharedPreferences("sessions", root.toString())
        }
    }

    private fun createWorkflowObject(sessionID: String): JSONObject {
        val timestamp = getTimestamp()
        val workflowObject =
            JSONObject()
        workflowObject.put("timestamp", timestamp)
        workflowObject.put("session_id", sessionID)
        return workflowObject
    }

    /**
     * Called from the public sendReport on the caller's thread and from processResult on IO
     * threads. Listeners run while this object's lock is held.
     */
    @Synchronized
    private fun notifyReportingDataSent(status: Int, reportID: String?) {
        for (listener in reportingListeners) {
            listener.onReportingDataSent(status, reportID)
        }
    }

    interface ReportingListener {
        fun onReportingDataSent(status: Int, reportID: String?)
    }

    /**
     * Picks the smallest lastModified. Because the test is <=, the later of two equally old files
     * in array order wins. Returns null only for an empty array.
     */
    private fun getOldestFile(cachedFiles: Array<File>): File? {
        Log.d(CLASS_NAME, "getOldestFile()", "Getting oldest cached file")
        var oldestModifiedTimestamp = Long.MAX_VALUE
        var oldestFile: File? = null
        for (currentFile in cachedFiles) {
            if (currentFile.lastModified() <= oldestModifiedTimestamp) {
                oldestModifiedTimestamp = currentFile.lastModified()
                oldestFile = currentFile
            }
        }
        return oldestFile
    }

    /**
     * Server status codes compared in processResult, plus the local -1 that completions and
     * listeners receive for every failure, whatever the server code was.
     */
    object ReportingStatus {
        //Possible status codes for responses
        const val SUCCESS = 0
        const val SIGNATURE_ERROR = 1000
        const val AUTHENTICATION_ERROR = 1001
        const val INVALID_PARAMETERS = 1002
        const val DATABASE_ERROR = 1003
        const val UNKNOWN_COMMAND = 1004
        const val INVALID_REQUEST_CONTENT = 1005
        const val SERVER_NOT_READY_YET = 1006
        const val OBJECT_NOT_FOUND = 1007
        const val SERVICE_IS_BUSY = 1008
        const val ACCESS_IS_DENIED = 1009
        const val INVALID_PDF = 1010

        //Internal error, the JSON is cached to retry sending later on
        const val INTERNAL_ERROR = -1
    }

    private fun getSecureRandomBytes(): ByteArray {
        // 16 bytes serve as an AES-128 key and as a CBC IV, which is one AES block long.
        val randomKeySeed = ByteArray(16)
        val r = SecureRandom()
        r.nextBytes(randomKeySeed)
        return randomKeySeed
    }

    private fun writeStringToSharedPreferences(key: String, value: String) {
        Log.d("SharedPrefCheck", "writeStringToSharedPreferences: Reporting")
        context.getSharedPreferences("reporting", MODE_PRIVATE).run {
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so the read in getSecretKey right after generateEncryptedKey sees the new
            // value.
            edit().putString(key, value).apply()
        }
    }

    private fun readStringFromSharedPreferences(key: String, def: String? = null): String? {
        val sharedPreferences = context.getSharedPreferences("reporting", MODE_PRIVATE)
        return sharedPreferences.getString(key, def)
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    private fun rsaEncrypt(secret: ByteArray): ByteArray {
        val privateKeyEntry =
            keyStore!!.getEntry(KEY_STORE_ALIAS, null) as KeyStore.PrivateKeyEntry

        // Encrypt the text
        val inputCipher = Cipher.getInstance(RSA_MODE)
        inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)
        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(
            outputStream, inputCipher
        )
        cipherOutputStream.write(secret)
        cipherOutputStream.close()
        return outputStream.toByteArray()
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    private fun rsaDecrypt(encrypted: ByteArray): ByteArray {
        val privateKeyEntry = keyStore!!
            .getEntry(KEY_STORE_ALIAS, null) as KeyStore.PrivateKeyEntry
        val output = Cipher.getInstance(RSA_MODE)
        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
        val cipherInputStream = CipherInputStream(ByteArrayInputStream(encrypted), output)
        val values = ArrayList<Byte>()
        var nextByte: Int
        while (cipherInputStream.read().also { nextByte = it } != -1) {
            values.add(nextByte.toByte())
        }
        val bytes = ByteArray(values.size)
        for (i in bytes.indices) {
            bytes[i] = values[i]
        }
        return bytes
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    private fun getSecretKey(): Key? {
        var encryptedKeyB64 = readStringFromSharedPreferences(ENCRYPTED_KEY)
        if (encryptedKeyB64 == null) {
            generateEncryptedKey()
            encryptedKeyB64 = readStringFromSharedPreferences(ENCRYPTED_KEY)
        }
        if (encryptedKeyB64 != null) {
            val encryptedKey = Base64.decode(encryptedKeyB64, 0)
            val key = rsaDecrypt(encryptedKey)
            return SecretKeySpec(key, AES)
        }
        return null
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    private fun getSecretIV(): IvParameterSpec? {
        var encryptedIVB64 = readStringFromSharedPreferences(ENCRYPTED_IV)
        if (encryptedIVB64 == null) {
            generateEncryptedKeyIv()
            encryptedIVB64 = readStringFromSharedPreferences(ENCRYPTED_IV)
        }
        if (encryptedIVB64 != null) {
            val encryptedKey = Base64.decode(encryptedIVB64, 0)
            val key = rsaDecrypt(encryptedKey)
            return IvParameterSpec(key)
        }
        return null
    }

    @Throws(
        GeneralSecurityException::class,
        java.security.GeneralSecurityException::class,
        java.io.IOException::class
    )
    /**
     * The output is IV_PREFIX followed by Base64 of the 16 IV bytes and the ciphertext. Example: a
     * 20-byte UTF-8 string pads to 32 bytes, giving 48 bytes, which is 64 Base64 characters after
     * the prefix.
     */
    private fun encrypt(plainText: String): String {
        // Each file gets a fresh random IV, written in front of its ciphertext.
        val iv = getSecureRandomBytes()
        val cipher = Cipher.getInstance(AES_MODE).apply {
            init(
                Cipher.ENCRYPT_MODE,
                getSecretKey(),
                IvParameterSpec(iv)
            )
        }
        val encodedBytes = cipher.doFinal(plainText.toByteArray())
        return IV_PREFIX + Base64.encodeToString(iv + encodedBytes, 0)
    }

    @Throws(
        GeneralSecurityException::class,
        java.security.GeneralSecurityException::class,
        java.io.IOException::class
    )
    /**
     * With the prefix, the first 16 decoded bytes are the IV and the rest is ciphertext, e.g. 48
     * decoded bytes give a 16-byte IV and a 32-byte ciphertext. Without the prefix, all decoded
     * bytes are ciphertext.
     */
    private fun decrypt(encodedText: String): String {
        // A file cached without its own IV is decrypted with the IV from shared preferences.
        val ivLength = if (encodedText.startsWith(IV_PREFIX)) 16 else 0
        // removePrefix leaves text without the marker unchanged, so both kinds decode in the same
        // way.
        val data = Base64.decode(encodedText.removePrefix(IV_PREFIX), 0)
        val cipher = Cipher.getInstance(AES_MODE).apply {
            init(
                Cipher.DECRYPT_MODE,
                getSecretKey(),
                if (ivLength > 0) IvParameterSpec(data, 0, ivLength) else getSecretIV()
            )
        }
        // Decoded as UTF-8, matching the Kotlin default charset of toByteArray in encrypt.
        return String(cipher.doFinal(data, ivLength, data.size - ivLength), StandardCharsets.UTF_8)
    }

    companion object {
        const val REPORTING_PDF_LINK = "get_pdf_for_session_id?session_id="

        /**
         * cacheJSONData and postCachedJSONData append this chain to context.filesDir to form the
         * cache path.
         */
        private const val CACHE_DIRECTORY = "/Syneto"
        private const val CACHE_DIRECTORY_SERVICE = "$CACHE_DIRECTORY/ReportingService"
        private const val CACHE_DIRECTORY_REPORTING = "$CACHE_DIRECTORY_SERVICE/Reporting"
        private const val CACHE_JSON_TAG_PRODUCT_ID = "product_id"
        private const val CACHE_JSON_TAG_REPORT = "report"
        /**
         * This key name is stored in every cache file. Changing it would make optBoolean read
         * false for existing files, and cached emails would then be resent as reports.
         */
        private const val CACHE_JSON_TAG_IS_EMAIL_REPORT = "is_boolean"

        /**
         * Remove all preferences from Reporting
         *
         * @param context - activity context
         */
        fun clearSharedPrefs(context: Context) {
            // This also removes the wrapped AES key and IV. A new key is created on next use, and
            // cache files written with the old key then fail to decrypt and stay in the directory.
            context.getSharedPreferences("reporting", MODE_PRIVATE).run {
                edit().clear().apply()
            }
        }

        /**
         * Checked in cacheJSONData before each write.
         */
        private const val MAX_CACHED_FILES = 10
        private const val KEY_STORE_ALIAS = "SynetoReporting"
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val RSA_MODE = "RSA/ECB/PKCS1Padding"
        private const val AES_MODE = "AES/CBC/PKCS5Padding"
        /**
         * Preference keys under which the RSA-wrapped, Base64-encoded AES key and fallback IV are
         * stored.
         */
        private const val ENCRYPTED_KEY = "EncryptedKey"
        private const val ENCRYPTED_IV = "EncryptedIV"
        /** Marks a cache file that carries its own IV; the older files hold only Base64 text. */
        private const val IV_PREFIX = "iv:"
        private const val RSA = "RSA"
        private const val AES = "AES"
        private const val CLASS_NAME = "Reporter"

        /**
         * Example: session s with sequence number 3 gives report_s_3. A missing session ID is
         * replaced with a random UUID.
         */
        private fun getFileID(reportDataRequest: ReportDataRequest): String {
            val reportOperation = reportDataRequest.operation
            val uid = UUID.randomUUID().toString()
            val sessionID = reportOperation.sessionId ?: uid
            reportOperation.sessionDetails?.let { sessionDetails ->
                return "report_" + sessionID + "_" + sessionDetails.sequenceNumber
            } ?: return "report_{$sessionID}_"
        }

        private fun getEmailFileName(): String {
            val uid = UUID.randomUUID().toString()
            return "report_$uid"
        }
    }
}
