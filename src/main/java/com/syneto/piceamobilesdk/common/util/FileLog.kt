/*
 * Appends timestamped log lines, with any stack traces, to a log file in a folder under an
 * application directory. initialize records the directory and opens an appending PrintWriter.
 * addLog hands each message to a coroutine that stamps it and sends it into an unbounded channel;
 * a single consumer started in init drains the channel and writes the messages in batches.
 * addCriticalLog writes straight through the writer on the caller's thread. Whenever the writer is
 * null, before it is opened or after closeLogWriter, entries are silently dropped.
 */
package com.syneto.piceamobilesdk.common.util

import android.annotation.SuppressLint
import android.os.Build
import com.syneto.helpermodule.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object FileLog {
    private val scope = CoroutineScope(Dispatchers.IO)

    private const val piceaOne = "piceaOne"
    private const val fileName = "mobile.log"
    private var logFile: File? = null
    private var applicationDirPath: File? = null
    private var writer: PrintWriter? = null
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .withZone(ZoneId.systemDefault())


    data class LogMessage(val logToSave: String, val directory: File, val throwable: Throwable?)
    /**
     * Because the channel is unlimited, send never suspends and the queue can grow without bound
     * if writing falls behind.
     */
    private val logMessageChannel = Channel<LogMessage>(Channel.UNLIMITED)

    /**
     * Only addLog checks this flag; addCriticalLog writes regardless.
     */
    var canLogData: Boolean = true

    /**
     * Starts the one consumer, so batches are written by one coroutine at a time and in channel
     * order.
     */
    init {
        scope.launch {
            val batch = mutableListOf<LogMessage>()
            for (log in logMessageChannel) {
                batch.add(log)
                // For example, with 25 messages already queued, output goes out as batches of 10,
                // 10 and then 5, the last written once the channel is found empty.
                if (batch.size >= 10 || logMessageChannel.isEmpty) {
                    saveBatch(batch)
                    batch.clear()
                }
            }
            if (batch.isNotEmpty()) {
                saveBatch(batch)
            }
        }
    }

    fun getLogFile(): File? {
        return logFile
    }

    fun setLogFile(file: File?){
        logFile = file
    }

    fun initialize(file: File?){
        applicationDirPath = file
        initLogFilePath()
    }

    @JvmStatic
    fun initLogFilePath() {
        val folderPath = File(applicationDirPath, piceaOne)
        if (!folderPath.exists()) {
            folderPath.mkdir()
        }
        // If the folder could not be created, logFile keeps its previous value.
        if (folderPath.exists()) {
            logFile = File(folderPath, fileName)
        }
        // Closing the old writer first keeps a repeated call from leaving a file handle open; the
        // new FileWriter appends rather than truncates.
        writer?.close()
        writer = logFile?.let { PrintWriter(FileWriter(it, true)) }
    }

    @JvmStatic
    fun getLogFilePath(): File? {

        return logFile
    }

    private fun saveBatch(batch: List<LogMessage>) {
        try {
            writer?.let { out ->
                batch.forEach {
                    out.println(it.logToSave)
                    it.throwable?.printStackTrace(out)
                }
                out.flush()
            }
        } catch (e: IOException) {
            Log.e("Error log writing:", e.message.toString())
        }
    }

    fun addLog(value: String, throwable: Throwable? = null) {

        if (canLogData) {
            // Each call launches its own coroutine on the IO dispatcher, so rapid calls can reach
            // the channel, and get their timestamps, in a different order than they were made.
            scope.launch {
                writeLogToFile(value, throwable)
            }
        }
    }

    private suspend fun writeLogToFile(note: String, throwable: Throwable?) {
        logFile?.let { file ->
            try {
                // If creating the file throws IOException, the message is discarded.
                if (!file.exists()) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }

                val logToSave = "${toDetailedString(System.currentTimeMillis())} $note"
                logMessageChannel.send(LogMessage(logToSave, file, throwable))
            } catch (e: IOException) {
                // Failures while creating the log file are ignored
            }
        }
    }

    private fun saveLogInFile(logToSave: String, directory: File, throwable: Throwable?) {
        try {
            writer?.let { out ->
                out.println(logToSave)
                throwable?.printStackTrace(out)
                out.flush()
            }
        } catch (e: IOException) {
            Log.e("Error log writing", e.message.toString())
        }
    }

    private fun toDetailedString(timestamp: Long): String {
        // From API 26 the DateTimeFormatter, which is thread-safe, is used in the system zone; the
        // older SimpleDateFormat path is locked because that class is not thread-safe.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatter.format(Instant.ofEpochMilli(timestamp))
        } else {
            synchronized(dateFormat) { dateFormat.format(timestamp) }
        }
    }


    /**
     * Skips the channel and the canLogData check, so the entry is written and flushed before this
     * call returns.
     */
    fun addCriticalLog(value: String, throwable: Throwable? = null) {
        try {
            val logToSave = "${toDetailedString(System.currentTimeMillis())} $value"
            writer?.let { out ->
                out.println(logToSave)
                throwable?.printStackTrace(out)
                out.flush()
            }
        } catch (e: IOException) {
            Log.e("Error writing critical log:", e.message.toString())
        }
    }

    fun closeLogWriter() {
        writer?.flush()
        writer?.close()
        // With writer null, both batched and critical writes are dropped until initLogFilePath
        // opens a new writer.
        writer = null
    }
}
