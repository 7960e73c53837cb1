/*
 * Shows the result of a grading run. onCreate reads a JSON array from the launching intent's
 * "grading_result" extra, inflates the layout and creates the views, then draws the results into
 * the completion view and puts it in the frame. The presenter is attached only between onStart and
 * onStop. Quitting or pressing back clears the presenter and finishes with RESULT_OK and a "quit"
 * extra.
 */
package com.syneto.gradingservice.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.syneto.gradingservice.ui.views.GradingCompletionView
import com.syneto.gradingservice.ui.views.LoadingView
import sdk.grading.core.GradingDonePresenter
import sdk.grading.core.GradingRenderer
import sdk.grading.core.R
import sdk.grading.util.log.AppLogger
import org.json.JSONArray

class ScreenGradingDoneActivity : BaseActivity(), GradingDonePresenter.View {
    private val tag = "ScreenGradingDoneActivity"
    /**
     * Built once per activity instance, then attached and detached with each start/stop cycle.
     */
    private val presenter: GradingDonePresenter = GradingDonePresenter.Factory.create(this)

    private lateinit var loadingView: LoadingView
    private lateinit var completionView: GradingCompletionView
    private lateinit var gradingDoneFrame: FrameLayout

    private lateinit var gradingResult: JSONArray

    override fun onDismiss() {
        // Blank: not implemented
    }

    override fun onRefresh() {
        // Blank: not implemented
    }

    override fun onQuit() {
        returnToMain()
    }

    override fun onBackPressed() {
        returnToMain()
    }

    override fun onActionDone() {
        // Blank: not implemented
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: showResults reads gradingResult, completionView and gradingDoneFrame,
        // which are lateinit and are only set by the two calls before it.
        loadResults()
        setUpViews()
        showResults()
    }

    override fun onStart() {
        super.onStart()
        presenter.attach(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detach(this)
    }

    /**
     * A missing extra or the literal text "null" both yield an empty array; any other text is
     * parsed, and JSONArray throws on malformed JSON.
     */
    private fun loadResults() {
        when {
            !intent.hasExtra("grading_result") -> {
                AppLogger.debug(tag, "getResults()", "No results in intent")
                gradingResult = JSONArray()
            }

            intent.getStringExtra("grading_result") == "null" -> {
                AppLogger.debug(tag,"getResults()",
                    "Result Array: ${intent.getStringExtra("grading_result")} is null")
                gradingResult  = JSONArray()
            }

            else -> {
                gradingResult = JSONArray(intent.getStringExtra("grading_result"))
            }
        }
    }

    private fun returnToMain() {
        AppLogger.info(tag, "quit()", "Go to Main activity")
        presenter.clear()
        // The caller gets quit=true with RESULT_OK through setResult before finish closes the
        // activity.
        val intent = Intent().apply {
            putExtra("quit", true)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setUpViews() {
        setContentView(R.layout.activity_screen_grading_done)
        gradingDoneFrame = findViewById(R.id.screen_grading_done_frame_layout)

        val message = getString(R.string.loading_sending_report)
        loadingView = LoadingView(this, message)
        completionView = GradingCompletionView(this)

        // Set the action bar title
        supportActionBar?.setTitle(R.string.title_sending_report)
    }

    private fun showResults() {
        // Check if the view for showing results is already on screen,
        // if it is already on the screen, no need to spend further effort
        if(completionView.isShowing) return

        // Initialize rendering for the result image for grading
        val renderer = GradingRenderer(this)
        runOnUiThread {
            // The image is drawn from gradingResult before the grade is calculated; removeAllViews
            // empties the frame so completionView becomes its only child.
            renderer.drawResults(gradingResult, completionView.resultImage!!)
            completionView.grade = renderer.calculateGrade()
            gradingDoneFrame.removeAllViews()
            gradingDoneFrame.addView(completionView)
            // Set the action bar title
            supportActionBar?.setTitle(R.string.title_grading_done)
        }
    }
}
