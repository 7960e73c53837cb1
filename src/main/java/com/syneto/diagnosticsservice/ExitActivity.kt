package com.syneto.diagnosticsservice

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syneto.helpermodule.Log
import com.syneto.pbkuikit.components.PBKActivity

/**
 * Closes the app. It is started when a test screen comes back for a test set that no longer runs (the app was
 * restored), and when the diagnostics service asks to close the app after a crash. It tells the user, and the
 * proceed button finishes every screen of the app's task.
 */
class ExitActivity : PBKActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(CLASS_NAME, "onCreate()", "Closing the app.")
        setContentView(R.layout.exit_view_layout)
        findViewById<TextView>(R.id.exit_message_text_view).setText(R.string.exit_message)
        findViewById<View>(R.id.exit_proceed_button).setOnClickListener { finishAffinity() }
    }

    companion object {
        private const val CLASS_NAME = "ExitActivity"
    }
}
