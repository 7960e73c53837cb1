/*
 * Starts the process-wide services when the app launches and turns an uncaught exception into a
 * crash report that survives a restart. onCreate sets up the flavor, Firebase, file logging and
 * shared device data. If the previous run left a report marked unsent, it then uploads that report
 * on an IO coroutine. The uncaught-exception handler stores crash notes and an unsent flag in
 * private preferences, closes the log file, shuts down diagnostics and enterprise components, and
 * schedules a process kill. These preference-backed properties are the only state passed from the
 * crashing run to the next one.
 */
package com.syneto.piceaconnector

import android.app.Activity
import android.app.Service
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper

import androidx.core.content.edit
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.helpermodule.ActivityManager
import com.syneto.helpermodule.CommonDataManager
import com.syneto.helpermodule.CrashlyticsLogCallback
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.network.repository.ReportRepository
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.ui.shareLog.ShareLogViewModel
import com.syneto.piceamobilesdk.common.util.FileLog

import dagger.hilt.android.HiltAndroidApp

import java.io.PrintWriter
import java.io.StringWriter

import javax.inject.Inject

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp
class PiceaApplication : Hilt_PiceaApplication(), CrashlyticsLogCallback {

    /**
     * Hilt injects this during super.onCreate(), so it must not be read before that call.
     */
    @Inject
    lateinit var reportRepository: ReportRepository

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var firebaseCrashlytics: FirebaseCrashlytics
    /**
     * Set from the generated device id in onCreate and reused in the crash notes, so the crash
     * handler depends on onCreate having run first.
     */
    private lateinit var userId: String
    /**
     * Lazy, so the preferences file is opened only on the first read or write of
     * reportSentSuccessfully or notes, after the base context is attached.
     */
    private val prefs by lazy {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
    }

    companion object {

        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        private const val PREFS_NAME = "crash_prefs"
        private const val REPORT_SENT_SUCCESSFULLY = "report_sent"
        private const val NOTES = "crash_notes"
        private const val CLASS_NAME = "PiceaApplication"
    }

    override fun onCreate() {
        // Called before super.onCreate(), so the flavor is already set when Hilt injection runs.
        PiceaFlavorUtils.initialize("store")
        super.onCreate()
        FirebaseApp.initializeApp(this)

        userId = DeviceInformation.getInstance(this).generatedDeviceId

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        firebaseCrashlytics.isCrashlyticsCollectionEnabled = true

        firebaseCrashlytics.setUserId(userId)
        firebaseAnalytics.setUserId(userId)
        // Sends Crashlytics reports left from an earlier run, after collection is enabled and the
        // user id is set.
        firebaseCrashlytics.sendUnsentReports()

        // The log file lives in the app's external Documents directory, and getExternalFilesDir
        // can return null when that storage is unavailable.
        FileLog.initialize(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS))

        Log.init(true)
        // Registers this application as the CrashlyticsLogCallback, whose log and recordException
        // use the Crashlytics instance assigned above, so this must come after that assignment.
        Log.setCrashlyticsLogCallback(this)

        //DiagnosticsService Lifecycle Observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            DiagnosticsService.getInstance().appLifecycleObserver
        )

        val label: CharSequence = packageManager.getApplicationLabel(applicationInfo)
        val appVersionWithName: String = label.toString()
        // Writes a separator banner with the app label and build details so each launch is easy to
        // find in the log file.
        Log.d(CLASS_NAME, "onCreate()", "\n\n====================================================================================================\n\nApplication name: " + appVersionWithName + " (storeGeneric release), Application Version: 2025.10.1 (56994)" + "\n\n====================================================================================================\n\n")


        setCommonData()

        // The flag reads as true when it was never written, so a fresh install skips the upload.
        // For example, a crash writes false, the next launch uploads, and a success writes true; a
        // failure keeps false so the following launch tries again.
        if (!reportSentSuccessfully) {
            val logFilePath = FileLog.getLogFilePath()
            // Runs on an unscoped IO coroutine so the network upload does not block startup; the
            // notes read here are the ones saved by the previous run's crash handler.
            CoroutineScope(Dispatchers.IO).launch {
                val reportData =
                    ShareLogViewModel.generateReportData(
                        context = applicationContext,
                        notes = notes,
                        logFile = logFilePath,
                        title = "Crash"
                    )
                val result = reportRepository.uploadReport(reportData)
                // Counts as sent only when the call succeeded and returned true; a successful
                // result holding false or null is treated as a failure.
                if (result.isSuccess && result.getOrNull() == true) {

                    Log.d(CLASS_NAME, "onCreate()", "report is sent successfully when app restarted after crash")
                    reportSentSuccessfully = true
                } else {

                    Log.d(CLASS_NAME, "onCreate()", "failed to send report when app restarted after crash")
                    reportSentSuccessfully = false
                }

            }
        }

        // Replaces the handler installed at this point, which is still called last to keep
        // platform and crash reporter behaviour.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The order matters: the crash is logged and recorded, then notes and the unsent flag are
        // committed to disk, then the log file is closed. Only after that are cleanup and the
        // delayed kill scheduled, and the previous handler called.
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            val sw = StringWriter()
            exception.printStackTrace(PrintWriter(sw))
            val exceptionAsString = sw.toString()

            Log.e(CLASS_NAME, "Uncaught exception in thread ${thread.name}, exception: ${exception.toString()}, exception message: $exceptionAsString")
            firebaseCrashlytics.recordException(exception)
            firebaseCrashlytics.sendUnsentReports()
            // Saved to preferences so the next launch's upload can attach it; the full stack trace
            // text goes in as the exception message.
            notes = "Application Version: 2025.10.1 (56994)" + "\n\n" + "Firebase user_id: " + userId + "\n\n" + "Exception: " + exception.toString() + "." + "\n\n" + "Exception Message: " + exceptionAsString + "."
            // Marks the crash as unreported so onCreate uploads it on the next start.
            reportSentSuccessfully = false
            FileLog.addCriticalLog("Uncaught exception on thread ${thread.name}", exception)
            // Closes the writer so buffered log lines reach the file that the next launch attaches
            // to its report.
            FileLog.closeLogWriter()
            closeAppAfterCrash()
            previousHandler?.uncaughtException(thread, exception)

        }
        // Register your ActivityLifecycleCallbacks implementation
        registerActivityLifecycleCallbacks(ActivityManager())
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d("AppLifecycle", "App is terminated")
        FileLog.closeLogWriter()
    }

    /**
     * Closes the log writer on every trim level, not only under severe memory pressure.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        FileLog.closeLogWriter()
    }

    private fun sendReportAfterException(notes: String) {
        val logFilePath = FileLog.getLogFilePath()

        reportSentSuccessfully = false

        CoroutineScope(Dispatchers.IO).launch {
            val reportData = ShareLogViewModel.generateReportData(
                context = applicationContext,
                notes = notes,
                logFile = logFilePath,
                title = "Crash"
            )
            val result = reportRepository.uploadReport(reportData)
            if (result.isSuccess && result.getOrNull() == true) {
                Log.d(CLASS_NAME, "sendReportAfterCrash()", "sent crash details successfully to backend.", sendToCrashlytics = true)


                reportSentSuccessfully = true
            } else {
                Log.d(CLASS_NAME, "sendReportAfterCrash()", "failed to send report, will try again when app restarts.", sendToCrashlytics = true)

                reportSentSuccessfully = false
            }
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                closeAppAfterCrash()
            }

        }
    }

    /**
     * Shuts down the diagnostics session, the enterprise service and the activity task, then ends
     * the process after 200 ms on the main looper so these cleanup calls are issued first.
     */
    private fun closeAppAfterCrash() {
        val diagnosticsService = DiagnosticsService.getInstance()

        // Close diagnostics session
        diagnosticsService.closeSession(this)

        // Additional diagnostics cleanup
        diagnosticsService.closeAppAfterCrash()

        // Stop enterprise service if running
        enterpriseService?.stopSelf()

        // Finish activity affinities
        enterpriseMainActivity?.finishAffinity()

        // Kill the process shortly after cleanup
        Handler(Looper.getMainLooper()).postDelayed({
            android.os.Process.killProcess(android.os.Process.myPid())
            // exitProcess(0) is called after killProcess as a second way to end the process.
            exitProcess(0)
        }, 200L)
    }

    /**
     * Each write is committed synchronously, so the value is on disk before the crash handler ends
     * the process; reads default to true.
     */
    private var reportSentSuccessfully: Boolean
        get() = prefs.getBoolean(REPORT_SENT_SUCCESSFULLY, true)
        set(value) {
            prefs.edit(commit = true) { putBoolean(REPORT_SENT_SUCCESSFULLY, value) }
        }

    private var notes: String
        get() = prefs.getString(NOTES, "").toString()
        set(value) {
            prefs.edit(commit = true) { putString(NOTES, value) }
        }

    /**
     * Set from outside this class; closeAppAfterCrash acts on each of these only when it is
     * non-null.
     */
    var enterpriseService: Service? = null
    var enterpriseMainActivity: Activity? = null

    /**
     * The fixed fields are set at once, but the device id and device data are loaded later on an
     * IO coroutine, so readers of CommonDataManager may find them unset right after startup.
     */
    private fun setCommonData() {
        val commonDataManager = CommonDataManager

        commonDataManager.appFlavor = "storeGeneric"
        commonDataManager.appVersionName = "2025.10.1"
        commonDataManager.appVersionCode = 56994
        commonDataManager.applicationId = "com.syneto.piceaconnector"
        commonDataManager.deviceTid = "DEVICE_TID_PLACEHOLDER"
        commonDataManager.deviceFidAndroid = "DEVICE_FID_ANDROID_PLACEHOLDER"

        CoroutineScope(Dispatchers.IO).launch {
            val deviceInformation = DeviceInformation.getInstance(applicationContext)
            commonDataManager.generatedDeviceId = deviceInformation.getGeneratedDeviceId()
            commonDataManager.deviceData = deviceInformation.getDeviceData()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs MultiDex as soon as the base context is attached, before onCreate runs.
        MultiDex.install(this)
    }

    /**
     * Works only after onCreate has set firebaseCrashlytics; the lateinit field throws if it is
     * read earlier.
     */
    override fun log(msg: String)
    {
        firebaseCrashlytics.log(msg)
    }

    override fun recordException(e: Exception)
    {
        firebaseCrashlytics.recordException(e)
    }
}
