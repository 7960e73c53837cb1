package com.syneto.helpermodule

import android.os.Build

import com.syneto.piceamobilesdk.common.util.FileLog

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic
import kotlin.text.substringAfterLast

/**
 * Logger that writes to logcat, the file log and the Crashlytics callback
 */
object Log {

    /**
     * Logging is off until init(true) is called. The message-only overloads then write nowhere at
     * all, while the tag-taking overloads still write to the file log.
     */
    private var loggingEnabled = false

    private var crashlyticsLogCallback: CrashlyticsLogCallback? = null

    /**
     * @param enabled     true to enable logging, false to disable it
     */
    @JvmStatic
    fun init(enabled: Boolean) {
        loggingEnabled = enabled
    }

    @JvmStatic
    fun setCrashlyticsLogCallback(crashlyticsLogCallback: CrashlyticsLogCallback?) {
        // Passing null stops all crashlytics output.
        this.crashlyticsLogCallback = crashlyticsLogCallback
    }

    /**
     * Send an INFO log message
     * @param msg message to log
     */
    @JvmStatic
    fun i(msg: String) {

        if (loggingEnabled) {
            // Index 2 of a fresh Throwable's stack trace is the code that called this method,
            // since index 0 is i() and index 1 is its static bridge. Calling this through another
            // wrapper would shift the frame and tag the wrong caller.
            val stackTrace = Throwable().stackTrace
            // On a shorter trace there is no caller frame, so only the bare message goes to the
            // file log and logcat gets nothing.
            if (stackTrace.size > 2) {
                val element = stackTrace[2]
                android.util.Log.i(getTag(element) + " Line:" + element.lineNumber, element.methodName + "(): " + msg)
                FileLog.addLog(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + " " + msg)
            }else{
                FileLog.addLog(msg)
            }
        }

    }

    /**
     * Send an ERROR log message
     * @param msg message to log
     */
    @JvmStatic
    fun e(msg: String) {

        if (loggingEnabled) {
            val stackTrace = Throwable().stackTrace
            if (stackTrace.size > 2) {
                val element = stackTrace[2]
                android.util.Log.e(getTag(element) + " Line:" + element.lineNumber, element.methodName + "(): " + msg)
                crashlyticsLogCallback?.log(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + "(): " + msg)
                FileLog.addLog(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + " " + msg)
            }else{
                crashlyticsLogCallback?.log(msg)
                FileLog.addLog(msg)
            }
        }

    }

    /**
     * Send a DEBUG log message
     * @param msg message to log
     */
    @JvmStatic
    fun d(msg: String) {

        if (loggingEnabled) {
            val stackTrace = Throwable().stackTrace
            if (stackTrace.size > 2) {
                val element = stackTrace[2]
                android.util.Log.d(getTag(element) + " Line:" + element.lineNumber, element.methodName + "(): " + msg)
                FileLog.addLog(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + "(): " + msg)
            }else{
                FileLog.addLog(msg)
            }
        }

    }

    /**
     * Send a VERBOSE log message
     * @param msg message to log
     */
    @JvmStatic
    fun v(msg: String) {

        if (loggingEnabled) {
            val stackTrace = Throwable().stackTrace
            if (stackTrace.size > 2) {
                val element = stackTrace[2]
                android.util.Log.v(getTag(element) + " Line:" + element.lineNumber, element.methodName + "(): " + msg)
                FileLog.addLog(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + "(): " + msg)
            }else{
                FileLog.addLog(msg)
            }
        }

    }

    /**
     * Send a WARN log message
     * @param msg message to log
     */
    @JvmStatic
    fun w(msg: String) {

        if (loggingEnabled) {
            val stackTrace = Throwable().stackTrace
            if (stackTrace.size > 2) {
                val element = stackTrace[2]
                android.util.Log.w(getTag(element) + " Line:" + element.lineNumber, element.methodName + "(): " + msg)
                FileLog.addLog(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + "(): " + msg)
            }else{
                FileLog.addLog(msg)
            }
        }

    }

    /**
     * send message to firebase crashlytics
     * @param msg message to log
     */
    @JvmStatic
    fun crashlytics(msg: String) {

        if (loggingEnabled) {
            val stackTrace = Throwable().stackTrace
            if (stackTrace.size > 2) {
                val element = stackTrace[2]
                crashlyticsLogCallback?.log(getTag(element) + " Line:" + element.lineNumber + ", " + element.methodName + "(): " + msg)
            }
        }
        // The file log gets the bare message even when logging is disabled or no caller frame was
        // found.
        FileLog.addLog(msg)

    }

    /**
     * Send an INFO log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     */
    @JvmStatic
    fun i(tag: String, methodName: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.i("$tag Line:${lineNumber}", tag + " " + methodName + ": " + msg)
        }
        // Unlike the message-only overloads, this write does not depend on loggingEnabled.
        FileLog.addLog("$tag Line:${lineNumber}, $methodName $msg")

    }

    /**
     * Send an INFO log message
     * @param tag tag of the log
     * @param msg message to log
     */
    @JvmStatic
    fun i(tag: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.i("$tag Line:${lineNumber}", msg)
        }
        FileLog.addLog("$tag Line:${lineNumber} $msg")

    }

    /**
     * Send an ERROR log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     */
    @JvmStatic
    fun e(tag: String, methodName: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.e("$tag Line:${lineNumber}", "$methodName: $msg")
        }
        // Errors reach the crashlytics callback whatever loggingEnabled is set to. Nothing is sent
        // while no callback is set.
        crashlyticsLogCallback?.log("$tag Line:${lineNumber}, $methodName: $msg")
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg")

    }

    /**
     * Send an ERROR log message
     * @param tag tag of the log
     * @param msg message to log
     */
    @JvmStatic
    fun e(tag: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.e("$tag Line:${lineNumber}", msg)
        }
        crashlyticsLogCallback?.log("$tag Line:${lineNumber}, $msg")
        FileLog.addLog("$tag Line:${lineNumber}, $msg")

    }

    /**
     * Send a DEBUG log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     */
    @JvmStatic
    fun d(tag: String, methodName: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.d("$tag Line:${lineNumber}", "$methodName: $msg")
        }
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg")

    }

    /**
     * Send a DEBUG log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     * @param sendToCrashlytics true to also write the message to logcat and crashlytics
     */
    @JvmStatic
    fun d(tag: String, methodName: String, msg: String, sendToCrashlytics: Boolean) {

        // Logcat output here needs both flags to be true. The file log entry below is written in
        // every case.
        if (loggingEnabled && sendToCrashlytics) {
            android.util.Log.d("$tag Line:${lineNumber}", "$methodName: $msg")
            crashlyticsLogCallback?.log("$tag Line:${lineNumber}, $methodName: $msg")
        }
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg")

    }

    /**
     * Send a DEBUG log message
     * @param tag tag of the log
     * @param msg message to log
     */
    @JvmStatic
    fun d(tag: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.d("$tag Line:${lineNumber}", msg)
        }
        FileLog.addLog("$tag Line:${lineNumber}, $msg")

    }

    /**
     * Send a VERBOSE log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     */
    @JvmStatic
    fun v(tag: String, methodName: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.v("$tag Line:${lineNumber}", "$methodName: $msg")
        }
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg")

    }

    /**
     * Send a WARN log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     */
    @JvmStatic
    fun w(tag: String, methodName: String, msg: String) {

        if (loggingEnabled) {
            android.util.Log.w("$tag Line:${lineNumber}", "$methodName: $msg")
        }
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg")

    }

    /**
     * Send an ERROR log message
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     * @param throwable throwable of the log
     */
    @JvmStatic
    fun e(tag: String, methodName: String, msg: String, throwable: Throwable) {

        if (loggingEnabled) {
            android.util.Log.e("$tag Line:${lineNumber}", "$methodName: $msg", throwable)
        }
        // Only the throwable's stack frames are written, joined in array form. Its message and
        // cause are not included in this text.
        crashlyticsLogCallback?.log("$tag Line:${lineNumber}, $methodName: $msg Error: ${throwable.stackTrace.contentToString()}")
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg Error: ${throwable.stackTrace.contentToString()}")

    }

    /**
     * send message to firebase crashlytics
     * @param tag tag of the log
     * @param methodName name of the method who write the log
     * @param msg message to log
     */
    @JvmStatic
    fun crashlytics(tag: String, methodName: String, msg: String) {
        if (loggingEnabled) {
            crashlyticsLogCallback?.log("$tag Line:${lineNumber}, $methodName: $msg")
        }
        FileLog.addLog("$tag Line:${lineNumber}, $methodName: $msg")

    }

    /**
     * This bypasses loggingEnabled and does nothing while no callback is set.
     */
    fun recordException(e: Exception) {
        crashlyticsLogCallback?.recordException(e)
    }

    // Do not use directly, call getTag(StackTraceElement) instead.
    private val ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$")
    private const val MAX_TAG_LENGTH = 23

    private fun getTag(element: StackTraceElement): String {
        var tag = element.className.substringAfterLast('.')
        // Nested anonymous classes end in "$1$2" and similar, so the whole numeric suffix is
        // stripped to tag them with the enclosing class.
        val m = ANONYMOUS_CLASS.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }

        // Tag length limit was removed in API 24.
        return if (tag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tag
        } else tag.substring(0, MAX_TAG_LENGTH)
    }

    /**
     * Frame 4 of the current thread's trace is meant to be the caller of the tag-taking overloads,
     * counting getStackTrace, this getter and the logging method. Any change in call depth changes
     * which line is reported, and an index out of range yields -1.
     */
    private val lineNumber: Int
        get() = try {
            (Thread.currentThread().stackTrace[4]).lineNumber
        } catch (e: Exception) {
            -1
        }


}
