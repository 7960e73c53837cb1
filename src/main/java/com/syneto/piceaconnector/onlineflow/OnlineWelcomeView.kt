package com.syneto.piceaconnector.onlineflow

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments.TestSetsAdapter

/**
 * A ConstraintLayout sub-class that displays the welcome screen of the
 * online diagnostics flow.
 */
class OnlineWelcomeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init, so the field can stay non-null without lateinit; it must not be read
     * before the layout is inflated.
     */
    private var testCheckList: ListView
    private var onStartButton: Button

    init {
        // Inflate the layout for this view:
        LayoutInflater.from(context).inflate(R.layout.online_welcome_view, this)
        // Set the size of the view to be the same as that of the parent:
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Assign the views to the field variables:
        testCheckList = findViewById(R.id.welcome_diagnostic_list)
        onStartButton = findViewById(R.id.welcome_proceed_button)
    }

    /**
     * This method is called to add diagnostic tests to the welcome screen. It takes
     * a list of test set names as an argument.
     */
    @Suppress("SameParameterValue")
    fun addListItem(testSets: List<String>) {
        // Each call replaces the adapter, so the list shows only the latest names rather than
        // appending to earlier ones.
        testCheckList.adapter = TestSetsAdapter(context, testSets)
    }

    /**
     * This method sets an onClick event handler to the proceed button of the welcome screen.
     */
    fun setProceedButton(unit: () -> Unit) {
        // A later call replaces the earlier listener, so only the most recent callback runs on a
        // click.
        onStartButton.setOnClickListener {
            unit()
        }
    }

    companion object {
        private const val TAG = "OnlineWelcomeView"
    }
}
