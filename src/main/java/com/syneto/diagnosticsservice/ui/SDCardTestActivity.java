/*
 * Runs an automatic removable-storage check once the user touches the test area: after a 750 ms
 * delay it looks through the app's external files directories for a removable volume, writes a
 * test file there, reads it back, deletes it and reports a result. The write and read path depends
 * on free space: with more than 1 MB free, writeFileClocked writes a 1 MiB patterned buffer and
 * readFileClocked times the read back, otherwise writeFile and readFile use a short string
 * resource. The helpers pass their outcome through the shared fields mWriteOK, mReadOK,
 * mSDCardFound and mTestCaseResult, which initializeSdCardTest reads after runSdCardTests returns
 * to choose PASSED, FAILURE or SKIPPED. Issues and storage figures go to the base activity through
 * addIssue and addData. The failure button lets the user end the test as failed, and
 * mTestFinishing, set by that button, by finishTestCase and by onDestroy, stops a delayed run that
 * has not fired yet.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.model.status.TestCaseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity will test the sd card operations.
 */
public class SDCardTestActivity extends TestBaseActivity {

    /**
     * Tag passed as the first argument of every Log call in this class.
     */
    private final String CLASS_NAME = "SDCardTestActivity";

    /**
     * Set true by readFileClocked or readFile after a read without exceptions, or directly by the
     * read-only branch of runSdCardTests, and cleared in their error handlers.
     * initializeSdCardTest counts this or mWriteOK being true as a pass unless mTestCaseResult is
     * already FAILURE.
     */
    private boolean mReadOK = false;
    /**
     * Set true once the write and close finish, before the read back starts, so a later read
     * failure leaves it true while mTestCaseResult becomes FAILURE; reset to false in the write
     * error handlers.
     */
    private boolean mWriteOK = false;
    /**
     * Assigned in setupUI; finishTestCase sets its icon and tint, so a result must not be reported
     * before setupUI has run.
     */
    private ImageView mResultIconImageView = null;
    /**
     * Shown when a touch starts the test and hidden when a result is reached; the touch and button
     * handlers both read it, so they rely on setupUI having assigned it.
     */
    private ProgressBar mProgressBar = null;

    /**
     * Becomes true as soon as runSdCardTests meets a removable volume, even one that is not
     * mounted. While it stays false, runSdCardTests finishes the test itself and
     * initializeSdCardTest skips its own finish, so the result is reported once.
     */
    private boolean mSDCardFound = false;

    /**
     * Starts as UNEXECUTED; helpers move it to FAILURE or SKIPPED and initializeSdCardTest decides
     * PASSED. Nothing in this class sets it back, so a FAILURE recorded by any step stays the
     * final result.
     */
    private DiagnosticsConstants.TestCaseResult mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base onCreate has flagged the activity as finishing, the UI is never built and
        // the view fields stay null.
        if (isAppFinishing)
            return;

        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI and instructions.");
        // onCreate runs on the main thread, so runOnUiThread executes setupUI at once rather than
        // queuing it.
        runOnUiThread(this::setupUI);
    }

    /**
     *  Sets up the SD Card test UI
     */
    private void setupUI(){
        // Must come before the findViewById calls below, which look up views of the layout
        // inflated here.
        initializeBaseLayout(R.layout.sdcard_test_layout);

        LinearLayout choicesLayout = (LinearLayout) findViewById(R.id.selections_layout);
        choicesLayout.setVisibility(View.GONE);

        LinearLayout sdLayout = findViewById(R.id.sdcard_linear_layout);
        // Only ACTION_DOWN starts the test; returning true for every event consumes the whole
        // gesture, so move and up events do nothing further. Each press schedules its own delayed
        // run.
        sdLayout.setOnTouchListener((v, m) -> {
            // Do any action when this view is touched (pressed down)
            if (m.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The listener already runs on the main thread, so the spinner appears
                // immediately, before the 750 ms delay begins.
                runOnUiThread(() -> mProgressBar.setVisibility(View.VISIBLE));
                setTestCaseInstructions(getString(R.string.tc_sdcard_test_ongoing));
                initializeSdCardTest();
            }
            return true;
        });

        setTestCaseInstructions(getString(R.string.tc_sdcard_test_instructions));
        setActionLayoutVisibility(View.GONE);

        mResultIconImageView = (ImageView) findViewById(R.id.sdcard_result_image_view);
        mProgressBar = (ProgressBar) findViewById(R.id.sdcard_progress_bar);
        // Hidden until a touch starts the test; INVISIBLE keeps its space in the layout.
        mProgressBar.setVisibility(View.INVISIBLE);

        setHelpViewInstructions(getString(R.string.tc_sdcard_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_sdcard_help_additional_information));
        setHelpViewTips(getString(R.string.tc_sdcard_help_tips));

        // Configure result button layout and enable "FAILED" button
        setupResultButtonLayout();
    }

    /**
     * Wires the failure button so the user can stop the test at any time and record a FAILURE with
     * the USER source instead of the service.
     */
    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()");
        FloatingActionButton mFailureButton = (FloatingActionButton) findViewById(R.id.btn_image_failure);
        mFailureButton.setOnClickListener((View v) -> {
            // Setting this first makes a delayed run from initializeSdCardTest that has not fired
            // yet return without running the storage checks or finishing a second time.
            mTestFinishing = true;
            runOnUiThread(()->mProgressBar.setVisibility(View.INVISIBLE));
            finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
        });
        setButtonsEnabled(false, true, false);
    }

    /**
     *  Once the test starts correctly, the UI shows the progress bar while it implcitly runs the SD card tests
     */
    private void initializeSdCardTest(){
        Log.d(CLASS_NAME, "initializeSdCardTest()", "Initializing SD card test");

        // new Handler() binds to the calling thread's looper; called from the touch listener, that
        // is the main thread, so the storage work below runs on it after 750 ms.
        new Handler().postDelayed(() -> {
            // mTestFinishing is set by the failure button, by finishTestCase and by onDestroy; the
            // checks run only if none of these happened during the delay.
            if (!mTestFinishing) {
                Log.d(CLASS_NAME, "initializeSdCardTest()", "mTestFinishing = false, Running Sd Card Tests.");
                runSdCardTests();
                // With no removable volume found, runSdCardTests has already finished the test
                // with FAILURE, so nothing more is reported here.
                if(mSDCardFound){
                    // Either read or write succeeding gives PASSED, unless a FAILURE was set
                    // earlier. For example, a read-only card sets only mReadOK and still passes.
                    if(!mReadOK && !mWriteOK) {
                        // SD card test is failed and the reason of the failure has not been identified yet.
                        if(mTestCaseResult == DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED){
                            // Reached only while the result is still UNEXECUTED. An unmounted
                            // volume leaves SKIPPED, so this is passed over and SKIPPED is
                            // reported; an earlier FAILURE is also kept without adding these two
                            // issues again.
                            Log.d(CLASS_NAME, "initializeSdCardTest()", "SD card test is un executed, TI_SD_CARD_WRITE_FAILURE & TI_SD_CARD_READ_FAILURE");
                            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_WRITE_FAILURE, DiagnosticsConstants.TestIssueSeverity.MEDIUM);
                            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_READ_FAILURE, DiagnosticsConstants.TestIssueSeverity.MEDIUM);
                            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
                        }
                    } else if (mTestCaseResult != DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
                        // Example: the write succeeded but the read threw, so mWriteOK is true and
                        // FAILURE is already set; this line is skipped and FAILURE is reported.
                        mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_PASSED;
                    }

                    // Already on the main thread, so this runs at once; finishTestCase also sets
                    // mTestFinishing.
                    runOnUiThread(() -> {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        finishTestCase(mTestCaseResult, DiagnosticsConstants.TestResultSource.SERVICE);
                    });
                }
            }
        }, 750);
    }

    /**
     * Runs the SD card tests and determines the overall status of the sd card and how to handle it
     */
    private void runSdCardTests(){
        Log.d(CLASS_NAME, "runSdCardTests()", "Running SD card test");

        // One entry per storage volume; an entry can be null for a volume that is not currently
        // available, which the null check below handles.
        File[] f = getExternalFilesDirs(null);
        Log.d(CLASS_NAME, "runSdCardTests()", "External file directories: " + f.length);

        // Check write and read access to external storages
        search: for(File g : f) {
            Log.d(CLASS_NAME, "runSdCardTests()", "Path: " + g);

            // Null entries and non-removable volumes are passed over. The loop stops at the first
            // removable volume that is mounted, read-only or fails in StatFs, while an unmounted
            // one only marks SKIPPED and lets the next entry be tried.
            if (g != null) {
                if (Environment.isExternalStorageRemovable(g)) {
                    Log.d(CLASS_NAME, "runSdCardTests()", "Removable external storage");
                    mSDCardFound = true;
                    setActionLayoutVisibility(View.GONE);

                    // Confirm that the directory exists
                    if(!g.exists()) {
                        Log.w(CLASS_NAME, "runSdCardTests()", "Directory does not exist");
                        // mkdirs also creates missing parents; a failure is only logged and the
                        // test goes on.
                        if(g.mkdirs()){
                            Log.d(CLASS_NAME, "runSdCardTests()", "Creating directory path succeeded");
                        } else {
                            Log.w(CLASS_NAME, "runSdCardTests()", "Creating directory path failed");
                        }

                    } else {
                        Log.d(CLASS_NAME, "runSdCardTests()", "Directory exists already");
                    }

                    // The try covers the StatFs calls in checkSDCardSize, whose constructor throws
                    // IllegalArgumentException for a path it cannot read statistics from.
                    try {
                        // Holds the free space in GB that checkSDCardSize returns; the call also
                        // adds the storage figures as RESULT_JSON data.
                        double total_space = checkSDCardSize(g);

                        // State : Read and Write Support
                        if(Environment.getExternalStorageState(g).equals(Environment.MEDIA_MOUNTED)) {
                            Log.d(CLASS_NAME, "runSdCardTests()", "Removable external storage (Read and Write)");
                            runOnUiThread(() -> setTestCaseInstructions(getString(R.string.tc_sdcard_connected)));
                            // Write some test data to an external storage
                            // in megabytes. Make sure there is enough space available
                            if ((total_space * 1024) > 1.0) {
                                Log.d(CLASS_NAME, "runSdCardTests()", "writing File Clocked");
                                writeFileClocked(g);
                            } else {
                                Log.d(CLASS_NAME, "runSdCardTests()", "TI_SD_CARD_LOW_MEMORY");
                                // SD card does not have enough free memory space to conduct the test
                                addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_LOW_MEMORY, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
                                writeFile(g);
                            }
                            // Stops at this volume whatever the write outcome; the result is left
                            // in the shared fields.
                            break search;
                        // State : Read Only Support
                        } else if(Environment.getExternalStorageState(g).equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                            Log.d(CLASS_NAME, "runSdCardTests()", "TI_SD_CARD_READ_ONLY, Removable external storage (Read only)");
                            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_READ_ONLY, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
                            runOnUiThread(() -> setTestCaseInstructions(getString(R.string.tc_sdcard_connected)));
                            // to determine if reading is OK
                            checkSDCardSize(g);
                            // No file is read here: a read-only mount whose statistics can be read
                            // counts as readable, which gives PASSED in initializeSdCardTest.
                            mReadOK = true;
                            break search;
                        } else {
                            Log.d(CLASS_NAME, "runSdCardTests()", "Test skipped");
                            // There is no break here, so a later removable volume in the array can
                            // still be tested and turn this SKIPPED into PASSED or FAILURE.
                            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_SKIPPED;
                        }
                    } catch (IllegalArgumentException e) {
                        Log.d(CLASS_NAME, "runSdCardTests()", "TI_SD_CARD_WRITE_FAILURE & TI_SD_CARD_READ_FAILURE, IllegalArgumentException = " + e);
                        addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_WRITE_FAILURE, DiagnosticsConstants.TestIssueSeverity.MEDIUM);
                        addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_READ_FAILURE, DiagnosticsConstants.TestIssueSeverity.MEDIUM);
                        mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
                        break search;
                    }
                }
            }
        }
        // True both when no volume is removable and when every entry is null.
        if (!mSDCardFound) {
            // SD card can't be removed
            addIssue(DiagnosticsConstants.TestIssue.TI_EXTERNAL_STORAGE_NOT_REMOVABLE, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
            Log.d(CLASS_NAME, "runSdCardTests()", "TI_EXTERNAL_STORAGE_NOT_REMOVABLE, External storage can't be removed");
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
            // Finished here because initializeSdCardTest reports only when mSDCardFound is true.
            runOnUiThread(() -> {
                mProgressBar.setVisibility(View.INVISIBLE);
                setTestCaseInstructions(getString(R.string.tc_sdcard_disconnected));
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.SERVICE);
            });
        }
    }

    /**
     * Determines available space on the SD card based on provided file
     * @param path Path of SD card to check
     * @return SD card free space (GB)
     */
    private double checkSDCardSize(File path) {
        Log.d(CLASS_NAME, "checkSDCardSize()", " ");

        // Free space based on app available stats
        StatFs stat = new StatFs(path.getPath());
        // Each int is cast to double before multiplying, so the product cannot overflow int.
        // Example: 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes, about 3.81
        // GB after dividing by 1024 cubed.
        double bytesAvailableFree = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
        // Convert to Gigabytes (GB)
        double gigaAvailableFree = bytesAvailableFree/(1024 * 1024 * 1024);

        // Total space based on app available stats
        stat = new StatFs(path.getAbsolutePath());
        // A second StatFs on the same directory, this time for the total block count. Example:
        // 8,000,000 blocks of 4096 bytes are about 30.52 GB.
        double bytesAvailableTotal = (double)stat.getBlockSize() * (double)stat.getBlockCount();
        // Convert to Gigabytes (GB)
        double gigaAvailableTotal = bytesAvailableTotal/(1024 * 1024 * 1024);

        // Used space
        double gigaAvailableUsed = gigaAvailableTotal - gigaAvailableFree;
        // Free space as a percentage of total space
        double gigaUsedAvailablePercent = ((gigaAvailableFree/gigaAvailableTotal) * 100.0);

        // Example: 3.81 GB free of 30.52 GB total gives used space of about 26.71 GB and a free
        // percentage of about 12.5.
        Log.d(CLASS_NAME, "checkSDCardSize()", "total_space_gb: " + gigaAvailableTotal);
        Log.d(CLASS_NAME, "checkSDCardSize()", "free_space_gb: " + gigaAvailableFree);
        Log.d(CLASS_NAME, "checkSDCardSize()", "used_space_gb " + gigaAvailableUsed);
        Log.d(CLASS_NAME, "checkSDCardSize()", "Free storage, percent: " + gigaUsedAvailablePercent);

        JSONObject jsonResult = new JSONObject();
        try {
            // The percentage goes in as a string, so a NaN from 0/0 on a zero total is stored as
            // text; put(String, double) rejects NaN and infinite values.
            jsonResult.put("free_storage_percent", Double.toString(gigaUsedAvailablePercent));
            jsonResult.put("total_space_gb", gigaAvailableTotal);
            jsonResult.put("free_space_gb", gigaAvailableFree);
            jsonResult.put("used_space_gb", gigaAvailableUsed);
        } catch(JSONException exception) {
            Log.e(CLASS_NAME, "checkSDCardSize()", "JSONException = " + exception);
        }

        // Each call adds one RESULT_JSON entry, so the read-only branch of runSdCardTests, which
        // calls this twice, adds two.
        addData(DiagnosticsConstants.TestDataType.RESULT_JSON, jsonResult);

        // Free space, not total, is what runSdCardTests compares against its 1 MB threshold.
        return gigaAvailableFree;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a delayed run still pending in the handler from running the checks and finishing
        // after the activity is destroyed.
        mTestFinishing = true;
    }

    /**
     * This function measures the write time and size of files on SD card.
     * Each measurement uses non-zero data to increase the reliability of
     * the test. Reads the written data and measures the read time and size.
     *
     * @param path SD card directory
     */
    private void writeFileClocked(File path) {
        // Include file on SD card to conduct test on
        File test_dir = new File(path.getAbsolutePath() + "/SDTest");

        //Create new folder folder
        if(!test_dir.exists()) {
            // mkdir creates one level only. On failure the method returns with FAILURE and
            // mWriteOK still false, and no read is attempted.
            if (!test_dir.mkdir()) {
                Log.e(CLASS_NAME, "writeFileClocked()" , "New directory could not be created");
                mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
                return;
            }
        }

        try {
            // Timing starts before the buffer is filled, so the measured duration covers building
            // the 1 MiB buffer as well as the write and close.
            long start_time = System.currentTimeMillis();

            // Create a temporary file to write to
            File file = new File(test_dir, "test.txt");

            // Create a buffer to use non-zero data for writing
            int buffer_size =  (1024 * 1024);
            byte[] buffer = new byte[buffer_size];
            // Byte b gets (b % 256) - 128, repeating every 256 bytes: b = 0 gives -128, b = 255
            // gives 127, b = 300 gives 44 - 128 = -84.
            for(int b = 0; b < buffer_size; b++){

                // Simple way to generate non-zeor data
                // It repeats a sequence of 256 values
                int v = (b % 256) - 128;

                // Send to buffer
                buffer[b] = (byte)v;
            }

            // Write a simple text file
            FileOutputStream out = new FileOutputStream(file);
            // The whole 1 MiB buffer goes out in a single write call.
            out.write(buffer);
            out.close();

            // Taken after close, so closing the stream is part of the measured write.
            long end_time = System.currentTimeMillis();

            // Write time in ms
            Log.d(CLASS_NAME, "writeFileClocked()", "Buffer size: " + buffer_size);
            double write_duration_ms = end_time - start_time;
            Log.d(CLASS_NAME, "writeFileClocked()", "Duration ms: " + write_duration_ms);

            // The size is read back from the file system; for a complete write it is 1,048,576
            // bytes, which is 1.0 MB below.
            long file_bytes = file.length();
            Log.d(CLASS_NAME, "writeFileClocked()", "File size (B): " + file_bytes);

            // Convert to megabytes MB
            double file_mb = file_bytes / (1024.0*1024.0);
            Log.d(CLASS_NAME, "writeFileClocked()", "File size (MB): " + file_mb);

            // Convert ms to seconds
            double write_speed_mbs = file_mb * 1000.0 / write_duration_ms;
            // Example: 1.0 MB in 250 ms gives 1.0 * 1000 / 250 = 4.0 MB/s; a 0 ms duration gives
            // Infinity in double arithmetic rather than an exception.
            Log.d(CLASS_NAME, "writeFileClocked()", "Write speed (MB/s): " + write_speed_mbs);

            // Write was no problem
            mWriteOK = true;

            // Start read testing
            readFileClocked(test_dir, file);

        } catch (IOException e) {
            // The error text is wrapped as RESULT_JSON data on a MAJOR write-failure issue; a
            // JSONException from put is ignored and the object is attached as it is.
            JSONObject data = new JSONObject();
            try {
                data.put("io_error", e.toString());
            } catch (JSONException exception) { }

            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_WRITE_FAILURE, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            Log.e(CLASS_NAME, "writeFileClocked()", "Error while writing a file to sd card: " + e);
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;

            // Housekeep directory and files
            if(test_dir.exists()){
                // Files are removed first because File.delete fails on a non-empty directory, then
                // the SDTest directory itself.
                for (File f : test_dir.listFiles())
                    if(!f.delete()){
                        Log.e(CLASS_NAME, "writeFileClocked()" , "Deleting file failed for unknown reason");
                    }

                if(!test_dir.delete()) {
                    Log.e(CLASS_NAME, "writeFileClocked()", "Deleting directory failed for unknown reason");
                }
            }

            // With FAILURE set above, the result stays FAILURE even though no read ran.
            mWriteOK = false;
        }
    }

    /**
     * Writes the file to the SD card
     * @param path The SD Card available path in the phone
     */
    private void writeFile(File path) {
        Log.d(CLASS_NAME, "writeFile()", "Absolute path: " + path.getAbsolutePath());
        // Include the file on the SD card to test
        File test_dir = new File(path.getAbsolutePath() + "/SDTest");

        // Create new folder on external storage
        boolean do_write = !test_dir.exists();
        // do_write is inverted twice: a missing directory gives true, then a successful mkdirs
        // turns it false and the write goes ahead; an existing directory gives false and skips
        // creation. It ends true only when mkdirs failed.
        if(do_write){
            do_write = !test_dir.mkdirs();

            if(do_write) {
                Log.e(CLASS_NAME, "writeFile()", "New directory could not be created");
                mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
                return;
            }
        }


        try {
            Log.d(CLASS_NAME, "writeFile()", "create a new text file and write it to SD Card");
            // The file holds the bytes of a string resource in the platform default charset, far
            // smaller than the 1 MiB of the clocked path.
            File file = new File(test_dir, "SDTest.txt");
            // writing a simple text file
            FileOutputStream out = new FileOutputStream(file);
            out.write(getString(R.string.tc_sdcard_description).getBytes());
            out.close();

            // Set before the read back, so a later read failure leaves this true and the test
            // fails through mTestCaseResult being FAILURE.
            mWriteOK = true;
            // Trigger read test
            readFile(test_dir, file);

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException and so is caught first; it is
            // reported as an operating system API error rather than a write failure.
            Log.e(CLASS_NAME, "writeFile()", "TI_OPERATING_SYSTEM_API_ERROR, File not found exception: " + e);
            JSONObject data = new JSONObject();
            try {data.put("file_not_found_error", e.toString());
            } catch (JSONException exception) {}
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;

            // Same cleanup as the clocked path: files first, then the emptied directory.
            if(test_dir.exists()){
                for (File f : test_dir.listFiles())
                    if(!f.delete())
                        Log.e(CLASS_NAME, "writeFile()" , "Deleting file failed for unknown reason");

                if(!test_dir.delete())
                    Log.e(CLASS_NAME, "writeFile()", "Deleting directory failed for unknown reason");
            }

            mWriteOK = false;
        } catch (IOException e) {
            JSONObject data = new JSONObject();
            try {
                data.put("io_error", e.toString());
            } catch (JSONException exception) { }
            // Any other I/O error during write or close is recorded as a MAJOR write failure.
            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_WRITE_FAILURE, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            Log.e(CLASS_NAME, "writeFile()", "Error while writing a file to sd card: " + e);
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;

            if(test_dir.exists()){
                for (File f : test_dir.listFiles())
                    if(!f.delete()){
                        Log.e(CLASS_NAME, "writeFile()" , "Deleting file failed for unknown reason");
                    }

                if(!test_dir.delete()) {
                    Log.e(CLASS_NAME, "writeFile()", "Deleting directory failed for unknown reason");
                }
            }

            mWriteOK = false;
        }
    }

    /**
     * This function measures the read time and size of files on SD card.
     * @param test_dir SD card test directory.
     * @param file SD card test file to read from.
     */
    private void readFileClocked(File test_dir, File file){
        Log.d(CLASS_NAME, "readFileClocked()", "");

        // The timer starts before the buffer is allocated and the stream opened, so both count
        // toward the read time.
        long start_time = System.currentTimeMillis();

        try {
            // Get size of buffer for reading, read file to buffer
            byte buffer[] = new byte[(int)file.length()];

            // The buffer was sized from file.length() cast to int; for the clocked test file that
            // is 1,048,576 bytes.
            FileInputStream out = new FileInputStream(file);
            // One read call; file_size is the count it returned, which can be below the buffer
            // length, and that count feeds the speed below.
            int file_size = out.read(buffer, 0, buffer.length);

            String s = new String(buffer);
            out.close();

            long end_time = System.currentTimeMillis();

            long read_duration_ms = end_time - start_time;
            // Convert to seconds in next lofunction
            Log.d(CLASS_NAME, "readFileClocked()", "Duration ms: " + read_duration_ms);

            // buffer.length is only logged; it is the size requested, not necessarily the size
            // read.
            int file_bytes = buffer.length;
            Log.d(CLASS_NAME, "readFileClocked()", "File size (B): " + file_bytes);

            // Convert to megabytes MB
            double file_mb = file_size / (1024.0*1024.0);
            Log.d(CLASS_NAME, "readFileClocked()", "File size (MB): " + file_mb);

            // Convert ms to seconds
            double read_speed_mbs = file_mb * 1000.0 / read_duration_ms;
            // Example: 1,048,576 bytes in 50 ms gives 1.0 * 1000 / 50 = 20.0 MB/s; the 1000.0
            // keeps the division in double, so 0 ms yields Infinity instead of throwing.
            Log.d(CLASS_NAME, "readFileClocked()", "Reading speed (MB/s): " + read_speed_mbs);

            // delete stuff we created for the test
            File[] files = test_dir.listFiles();
            // listFiles returns null when the directory cannot be listed, which this check covers;
            // the directory is deleted once emptied.
            if (files != null) {
                for (File f : files)
                    if(!f.delete()){
                        Log.e(CLASS_NAME, "readFileClocked()" , "Deleting file failed for unknown reason");
                    }
            }

            if(!test_dir.delete()) {
                Log.e(CLASS_NAME, "readFileClocked()", "Deleting directory failed for unknown reason");
            }


            // Set after cleanup; a failed delete is only logged and does not fail the read.
            mReadOK = true;

        } catch (FileNotFoundException e) {
            // Opening the file failed, reported as an OS API error; this handler does not delete
            // the test directory.
            JSONObject data = new JSONObject();
            try {data.put("file_not_found_error", e.toString());
            } catch (JSONException exception) {}
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            Log.e(CLASS_NAME, "readFileClocked()", "FileNotFoundException: " + e);
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
            mReadOK = false;

        } catch (IOException e) {
            JSONObject data = new JSONObject();
            try {
                data.put("io_error", e.toString());
            } catch (JSONException exception) { }
            // Other read errors are a MAJOR read failure; mWriteOK stays true and FAILURE decides
            // the result.
            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_READ_FAILURE, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            Log.e(CLASS_NAME, "readFileClocked()", "TI_SD_CARD_READ_FAILURE, IOException: " + e);
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
            mReadOK = false;
        }
    }

    /**
     * Reads back the short file written by writeFile, with no timing, then deletes the test files
     * and directory and sets mReadOK.
     */
    private void readFile(File test_dir, File file) {
        Log.d(CLASS_NAME, "readFile()", "");
        try {
            // Get size of buffer for reading, read file to buffer
            byte buffer[] = new byte[(int)file.length()];

            FileInputStream out = new FileInputStream(file);
            // The count returned by read is not kept; success here means only that no exception
            // was thrown.
            out.read(buffer);

            String str = new String(buffer);

            out.close();

            // delete stuff we created for the test
            for (File f : test_dir.listFiles())
                if(!f.delete())
                    Log.e(CLASS_NAME, "readFile()" , "Deleting file failed for unknown reason");

            // Runs after the file deletions, since a non-empty directory cannot be deleted.
            if(!test_dir.delete())
                Log.e(CLASS_NAME, "readFile()" , "Deleting directory failed for unknown reason");

            mReadOK = true;

        } catch (FileNotFoundException e) {
            // Same reporting as readFileClocked: an open failure is an OS API error, other I/O a
            // read failure, each with FAILURE and mReadOK false.
            JSONObject data = new JSONObject();
            try {data.put("file_not_found_error", e.toString());
            } catch (JSONException exception) {}
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            Log.e(CLASS_NAME, "readFile()", "FileNotFoundException: " + e.toString());
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
            mReadOK = false;
        } catch (IOException e) {
            JSONObject data = new JSONObject();
            try {
                data.put("io_error", e.toString());
            } catch (JSONException exception) { }
            addIssue(DiagnosticsConstants.TestIssue.TI_SD_CARD_READ_FAILURE, DiagnosticsConstants.TestIssueSeverity.MAJOR,
                    TestCaseData.Companion.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, data));
            Log.e(CLASS_NAME, "readFile()", "IOException: " + e);
            mTestCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE;
            mReadOK = false;
        }
    }

    /**
     * Updates views, so it must run on the main thread; its callers here reach it through
     * runOnUiThread or the button's click handler.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result, DiagnosticsConstants.TestResultSource result_source) {
        Log.d(CLASS_NAME, "finishTestCase()", "");
        String testResultMessageText;
        // Icon and tint come from Utils for the given result; mResultIconImageView must already be
        // set by setupUI.
        mResultIconImageView.setImageResource(Utils.getResultIcon(result));
        mResultIconImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));
        mResultIconImageView.setVisibility(View.VISIBLE);

        // FAILURE and SKIPPED get their own messages; any other value, such as PASSED, uses the
        // passed text, each formatted with TEST_CASE_NAME.
        if(result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
            Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
            testResultMessageText = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
        } else if(result == DiagnosticsConstants.TestCaseResult.TCR_SKIPPED) {
            Log.d(CLASS_NAME, "finishTestCase()", "Test skipped");
            testResultMessageText = getString(R.string.test_case_result_general_TCR_SKIPPED, TEST_CASE_NAME);
        } else {
            Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
            testResultMessageText = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }

        // Set before handing over, so a delayed run that has not fired sees the test as over and
        // does not finish it again.
        mTestFinishing = true;
        this.testCaseFinished(result, testResultMessageText, result_source);
    }
}
