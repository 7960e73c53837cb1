package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

class ExternalStorageSpeedTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    private var isSupported: Boolean = false

    init {
        instance = this

        CLASS_NAME = "ExternalStorageSpeedTest"
        TEST_CASE_ID = TestCase.TC_EXTERNAL_STORAGE_SPEED
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    /**
     * Executes the External Storage Speed test
     *
     * @param context
     */
    override fun run(context: Context) {

        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)

        val sdCardPath = getSDCardPath()

        if (sdCardPath == null) {
            testCaseFinished(
                TestCaseResult.TCR_CANCELED,
                context.getString(R.string.test_case_result_general_TCR_CANCELED, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
            return
        }

        Log.d(CLASS_NAME, "run()", "Path != null")

        // check if enough space on sd card
        val enoughFreeSpace: Boolean = storageHasEnoughSpace(sdCardPath)

        if (!enoughFreeSpace) {
            Log.d(CLASS_NAME, "run()", "Not enough free space!")
            testCaseFinished(
                TestCaseResult.TCR_CANCELED,
                context.getString(R.string.test_case_result_general_TCR_CANCELED, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
            return
        }

        Log.d(CLASS_NAME, "run()", "Enough free space!")

        runMemoryTest(sdCardPath)

        testCaseFinished(
            TestCaseResult.TCR_NOT_IMPLEMENTED,
            context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED),
            TestResultSource.SERVICE,
            ErrorCode.EDGS_NOT_IMPLEMENTED, ""
        )
    }

    /**
     * Returns the SdCard path, but only if it is removeble (the path is equal to the path for sd card)
     *
     * @return path to the sd card.
     */
    private fun getSDCardPath(): File? {
        Log.d(CLASS_NAME, "isSDCardAvailable()", "")

        var path: File? = null

        // start sd card test
        Log.d(CLASS_NAME, "isSDCardAvailable()", "")

        // Each returned entry is one app-specific directory per storage volume, and the first
        // removable one is used.
        val dirs = context.getExternalFilesDirs(null)
        Log.d(CLASS_NAME, "isSDCardAvailable()", "External file directories: ${dirs.size}")

        for (dir in dirs) {
            if (Environment.isExternalStorageRemovable(dir)) {
                // This checks the state of the primary external storage, not of the removable
                // directory being examined, so a card can be chosen while the primary volume's
                // state is what decides.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    path = dir
                    break
                }
            }
        }
        return path
    }


    /**
     * Checks how much space is available, and if there is enough the test continues.
     *
     * @param path path to the sd card.
     * @return order state showing if there is enough space to run the test.
     */
    private fun storageHasEnoughSpace(path: File): Boolean {
        Log.d(CLASS_NAME, "checkSDCardSize()", " ")

        // check if free space
        val statFs = StatFs(path.path)
        // Both factors are converted to Double before multiplying, so block count times block size
        // cannot overflow Int on large cards.
        val bytesAvailable = statFs.availableBlocks.toDouble() * statFs.blockSize.toDouble()
        // 1073741824 is 1024^3, so despite the name this value is in gigabytes. The test needs at
        // least 1 GB free, which covers the 8 files of 51 MB each that are written.
        val megAvailable = bytesAvailable / 1073741824
        if (megAvailable < 1.0) {
            return false
        }
        return true
    }

    /**
     * Runs the memory test operation (write and read files on the memory card).
     *
     * @param path path to the sd card.
     */
    private fun runMemoryTest(path: File) {
        // readFiles only runs when writeFiles produced a directory.
        writeFiles(path)?.let { readFiles(it) }
    }

    /**
     * Runs the write speed test. Method creates test files, and at the same time measures writes time,
     * which is later used to calculate write speed. Calculated speed is logged.
     *
     * @param path path to the sd card.
     */
    private fun writeFiles(path: File): File? {
        val startingTime: Long = System.currentTimeMillis()

        // get new dir on path
        val pathDir: String = path.absolutePath + "/SDTest"
        val writeDir = File(pathDir)

        // mkdir fails when SDTest is left over from an earlier run that did not clean up, so the
        // test cancels rather than reusing it.
        if (!writeDir.mkdir()) {
            Log.d(CLASS_NAME, "writeFiles()", "New directory could not be created")
            testCaseFinished(
                TestCaseResult.TCR_CANCELED,
                context.getString(R.string.test_case_result_general_TCR_CANCELED, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
            return null
        }

        try {
            // Each entry is a file size in MB. toInt() truncates 51.2 to 51, so every file is 51 x
            // 1 MB = 51 MB. The list has 8 entries, so 8 files are written.
            val coefficients =
                arrayListOf(51.2, 51.2, 51.2, 51.2, 51.2, 51.2, 51.2, 51.2)

            val writeSpeeds: ArrayList<Double> = arrayListOf()

            Log.d(CLASS_NAME, "writeFiles()", "coefficients size: ${coefficients.size}")

            for (i in 0 until coefficients.size) {
                // adopted for a fileName which is string finally
                val fileName = String.format("file%d", i)
                Log.d(CLASS_NAME, "writeFiles()", "fileName = $fileName")

                // measure write time for single file
                val start = System.currentTimeMillis()

                // writing
                val file = File(writeDir, fileName)
                val fOut = FileOutputStream(file)
                // The buffer is all zeros and is reused for every write, so only the amount of
                // data written matters, not its content.
                val buffer = ByteArray(1048576)
                for (y in 0 until coefficients[i].toInt())
                    fOut.write(buffer)
                fOut.close()

                val stop = System.currentTimeMillis()
                val periodMilliseconds: Long = stop - start

                // calculate file size
                val fileSizeMb = file.length() / (1024 * 1024)

                // Speed in MB/s. For example, 51 MB in 850 ms gives 51 * 1000 / 850 = 60.0. A
                // period of 0 ms gives Infinity.
                val currentSpeed = fileSizeMb.toDouble() * 1000 / periodMilliseconds
                writeSpeeds.add(currentSpeed)

                Log.d(CLASS_NAME, "writeFiles()", "Write speed: ${writeSpeeds[writeSpeeds.size-1]} MB/s")
            }
            Log.d(CLASS_NAME, "writeFiles()", "Write speeds measured!")

            Log.d(CLASS_NAME, "writeFiles()", "writeSpeeds length: ${writeSpeeds.size}")

            // The speeds have to be added in the loop before this call, because it drops the
            // slowest and fastest values and needs at least 3 of them.
            calculateWriteResult(writeSpeeds)
            calculateWriteTestDuration(startingTime)

            return writeDir
        } catch (e: IOException) {
            Log.e(CLASS_NAME, "writeFiles()", "Error while writing a file to sd card: $e")

            addIssue(TestIssue.TI_SD_CARD_WRITE_FAILURE, TestIssueSeverity.MAJOR)

            // On a write error every file written so far and the directory are removed, so the
            // next run's mkdir can succeed.
            if (writeDir.exists()) {
                val inFiles = writeDir.listFiles()
                for (file in inFiles) {
                    file.delete()
                }
                writeDir.delete()
            }
        }
        return null
    }

    /**
     * Method calculates final write speed value from measured write speeds.
     *
     * @param writeSpeeds array containing measured write speeds in MB/s.
     */
    private fun calculateWriteResult(writeSpeeds: ArrayList<Double>) {

        // Sorting ascending puts the minimum at index 0 and the maximum at the last index, which
        // the two removals below depend on.
        writeSpeeds.sort()

        // algorithm: delete the smallest value
        writeSpeeds.removeAt(0)
        // delete the bigest value
        writeSpeeds.removeAt(writeSpeeds.size-1)
        // calculate the average: sum of all value divided by number of values

        var average: Double = 0.0
        for (value in writeSpeeds) {
            average += value
        }

        // With 8 measurements, 6 remain after trimming, so this is the mean of the middle six.
        average = average / writeSpeeds.size

        var writeResultAsFormattedString = DecimalFormat("#.#").format(average) + " MB/s"

        Log.d(CLASS_NAME, "calculateWriteResult()", "Write speed: $writeResultAsFormattedString")
    }

    /**
     * Method calculates total test time from start to end in seconds.
     *
     * @param startingTime test starting time.
     */
    private fun calculateWriteTestDuration(startingTime: Long) {
        val finishTime: Long = System.currentTimeMillis()
        val testDurationSeconds: Long = (finishTime - startingTime) / 1000

        Log.d(
            CLASS_NAME, "calculateWriteTestDuration()",
            "Total test time: $testDurationSeconds s"
        )
    }

    /**
     * Method reads files and calculates read speed value.
     *
     * @param path directory containing the test files.
     */
    private fun readFiles(path: File?) {
        Log.d(CLASS_NAME, "readFile()", "")

        val readResults: ArrayList<Double> = arrayListOf()

        // If the directory is gone, files is null and the !! below throws NullPointerException,
        // which neither catch clause handles.
        val files: Array<File>? = if (path!!.exists()) path.listFiles() else null

        try {
            for (file in files!!) {
                Log.d(CLASS_NAME, "readFile()", "File name: ${file.name}")
                val stamp0 = System.currentTimeMillis()
                // The file length is taken as Int, which is enough for the 51 MB test files.
                val bufferSize = file.length().toInt()
                val bytes = ByteArray(1048576)

                // read a file till its end
                val fin = FileInputStream(file)
                var sz = 0
                // The loop stops once the expected length has been read or at end of stream. sz
                // counts the bytes actually read, and that count is what the speed is based on.
                while (sz < bufferSize) {
                    val readCount = fin.read(bytes, 0, 1048576)
                    if (readCount == -1) {
                        break
                    }
                    sz += readCount
                    // A String is built from each chunk, which adds decoding work to every read
                    // and so is included in the measured duration.
                    String(bytes)
                }
                fin.close()

                val stamp1 = System.currentTimeMillis()
                val duration = stamp1 - stamp0

                Log.d(CLASS_NAME, "readFile()", "Duration ms: $duration")
                Log.d(CLASS_NAME, "readFile()", "File size (B): $bufferSize")

                // Uses MiB as a fraction. For example, 53477376 bytes gives 51.0.
                val fileSizeMB = sz.toDouble() / 1048576
                Log.d(CLASS_NAME, "readFile()", "File size (MB): $fileSizeMB")

                val currentReadSpeed = fileSizeMB * 1000 / duration
                Log.d(CLASS_NAME, "readFile()", "Reading speed (MB/s): $currentReadSpeed")

                readResults.add(currentReadSpeed)
            }

            var average: Double = 0.0
            for (value in readResults) {
                average += value
            }

            // If the directory held no files, readResults is empty and this is 0/0, giving NaN.
            average = average / readResults.size
            val averageAsFormattedString = DecimalFormat("#.#").format(average) + " MB/s"

            Log.d(CLASS_NAME, "readFile()", "Read: $averageAsFormattedString")

            // remove the test files
            if (path.exists()) {
                val inFiles = path.listFiles()
                for (inFile in inFiles) {
                    inFile.delete()
                }
                path.delete()
            }

        } catch (e: FileNotFoundException) {
            Log.d(CLASS_NAME, "readFile()", "FileNotFoundException: $e")
            e.printStackTrace();
            addIssue(TestIssue.TI_SD_CARD_READ_FAILURE, TestIssueSeverity.MAJOR)
            // The test files and folder are removed as on success, so the next run's mkdir can succeed.
            path.deleteRecursively()
        } catch (e: IOException) {
            Log.d(CLASS_NAME, "readFile()", "IOException: $e")
            e.printStackTrace();
            addIssue(TestIssue.TI_SD_CARD_READ_FAILURE, TestIssueSeverity.MAJOR)
            path.deleteRecursively()
        }
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    companion object {
        var instance: ExternalStorageSpeedTest? = null

        /**
         * This returns the existing singleton when there is one, so later calls ignore their
         * arguments. The init block also overwrites instance every time a new object is built.
         */
        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest =
            instance ?: ExternalStorageSpeedTest(context, sessionConfiguration).also {
                instance =
                    it
            }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_external_storage_speed_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_external_storage_speed_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            // This returns false no matter what the instance-level isSupported field holds.
            return false
        }
    }
}
