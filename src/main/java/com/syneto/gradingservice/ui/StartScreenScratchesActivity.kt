/*
 * Shows the start screen of the screen-scratches step. A start button opens CameraActivity for a
 * result, and a connection error dialog that cannot be cancelled is shown while the grading
 * service reports that both devices are not in the room. The activity hears from the service only
 * between onStart and onStop. Every exit goes through quit(), which ends the service session and
 * finishes the activity: the back key, the toolbar home button, the dialog's quit button or back
 * key, onOperationFinish, and a true "quit" extra from the next step. connectionErrorAlert is
 * built in onCreate, so the delayed check and the callbacks depend on onCreate having run.
 */
package com.syneto.gradingservice.ui

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.Button
import androidx.lifecycle.Lifecycle
import com.syneto.gradingservice.GradingService
import com.syneto.gradingservice.GradingService.GradingConnectionListener
import com.syneto.gradingservice.R
import com.syneto.gradingservice.ui.views.ConnectionErrorView
import com.syneto.helpermodule.Log

class StartScreenScratchesActivity: AssistantBaseActivity(), GradingConnectionListener {
    private val CLASS_NAME = StartScreenScratchesActivity::class.java.simpleName
    /**
     * Obtained once per activity instance, with this activity passed to getInstance.
     */
    private val gradingService: GradingService = GradingService.getInstance(this)

    /**
     * Assigned in setupConnectionErrorView during onCreate; onStart's delayed check, onDestroy,
     * the listener callbacks and quit() all use it afterwards.
     */
    private lateinit var connectionErrorAlert: AlertDialog

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results with
     * any other code are ignored.
     */
    private val requestNextStep = 1

    /**
     * Given to the error view's quit button, so a tap there ends the session the same way the back
     * key does.
     */
    private val quitButtonListener = {
        quit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into the frame layout of the base activity, and must run before
        // setupStartButton, which looks up the start button in that layout.
        layoutInflater.inflate(R.layout.activity_start_screen_scratches_layout, mBaseFrameLayout)
        setupToolBar()
        setupConnectionErrorView()
        setupStartButton()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means room-status callbacks reach this
        // screen only while it is started.
        gradingService.registerGradingConnectionListener(this)
        gradingService.onGradingItemProgress("screen_scratches_start_view")
        // After a delay, show the connection error if both devices are still not in the room
        // and the activity is still alive.
        Handler(getMainLooper()).postDelayed({
            // Once the activity is destroyed its state is DESTROYED, which is below CREATED, so a
            // check that fires after onDestroy shows nothing.
            if (!gradingService.bothDevicesInRoom && this.lifecycle.currentState.isAtLeast(
                    Lifecycle.State.CREATED)) {
                connectionErrorAlert.show()
            }
        }, 1000)
    }

    override fun onStop() {
        super.onStop()
        gradingService.unregisterGradingConnectionListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(CLASS_NAME, "onDestroy", "Called")
        // Dismisses the dialog so it is not left showing on the window of a destroyed activity.
        connectionErrorAlert.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestNextStep) {
            // A null intent or a missing extra reads as false, so returning from CameraActivity
            // without data leaves this screen open.
            val quitOperation = data?.getBooleanExtra("quit", false) ?: false
            if (quitOperation) {
                quit()
            }
        }
    }

    /**
     * Replaces the default back behaviour, so back also ends the grading session before the
     * activity finishes.
     */
    override fun onBackPressed() {
        quit()
    }

    //  GradingConnectionListener Interface Methods
    override fun onBothDevicesInRoom() {
        connectionErrorAlert.dismiss()
    }

    override fun onBothDevicesNotInRoom() {
        // runOnUiThread runs the show at once on the UI thread and posts it from any other thread.
        runOnUiThread {
            connectionErrorAlert.show()
        }
    }

    override fun onDUTReceivedResults() {
        // Not used
    }

    /**
     * The service reporting that the operation is finished closes this screen through the same
     * quit path.
     */
    override fun onOperationFinish() {
        quit()
    }

    private fun setupToolBar() {
        runOnUiThread {
            supportActionBar?.setTitle(getString(R.string.title_ai_grading))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupConnectionErrorView() {
        val alertView = ConnectionErrorView(this)
        alertView.setQuitListener(quitButtonListener)

        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setView(alertView)
        // Touching outside the dialog or pressing back does not dismiss it; it closes on a
        // both-devices-in-room callback or on onDestroy, and the quit button or back key leave the
        // screen through quit().
        alertBuilder.setCancelable(false)

        connectionErrorAlert = alertBuilder.create()
        // Transparent AlertDialog background
        connectionErrorAlert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back key quits while the dialog is shown; all key events are consumed
        connectionErrorAlert.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                quit()
            }
            true
        }
    }

    private fun setupStartButton() {
        val startItemButton = mBaseFrameLayout.findViewById<Button>(R.id.start_item_button)

        startItemButton.setOnClickListener {
            startItemButton.isEnabled = false
            val intent = Intent(this, CameraActivity::class.java)
            // Using startActivityForResult allows to receive an action when the next step is over
            startActivityForResult(intent, requestNextStep)

            // Prevent double clicking of start button
            Handler(getMainLooper()).postDelayed({
                startItemButton.isEnabled = true
            }, 1000)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in setupToolBar.
        if (item.itemId == android.R.id.home) {
            Log.d(CLASS_NAME, "onOptionsItemSelected()", "Back button in the toolbar pressed")
            quit()
        }
        // The base implementation still runs after quit(), and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    private fun quit() {
        connectionErrorAlert.setView(null)
        // The session is ended before finish(), so the service is told before the activity is torn
        // down; onStop then unregisters the listener.
        gradingService.finishSession()
        finish()
    }


}
