/*
 * Displays grading results. The owner sets resultArray, then showResults picks an image from the
 * first entry's "result" value and fills the list with an adapter built from the whole array. The
 * accept and scan-again buttons pass taps to lambdas supplied by the caller and disable themselves
 * for 1000 ms to block double taps. isVisible reports whether the view is attached to a parent,
 * not its visibility flag.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.R
import com.syneto.gradingservice.Utils
import com.syneto.gradingservice.adapter.GradingAdapter
import org.json.JSONArray

class GradingResultView : ConstraintLayout {
    private val CLASS_NAME = GradingResultView::class.java.simpleName

    lateinit var listView: ListView
    lateinit var gradingImage: ImageView

    /**
     * Read only in showResults, so it must be set before that call, and later changes show up only
     * after showResults is called again.
     */
    var resultArray: JSONArray? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Every constructor calls this, so listView and gradingImage are set before any public method
     * can run.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.grading_result_view_layout, this)
        listView = findViewById(R.id.grading_result_list)
        gradingImage = findViewById(R.id.grading_result_image)
    }

    fun showResults() {
        showImage(resultArray)
        // Each call builds a new adapter, which replaces whatever the list showed before.
        val adapter = GradingAdapter(context, Utils.getGradingResults(resultArray))
        listView.adapter = adapter
    }

    /**
     * Each call sets a new click listener on the button, replacing the previous one.
     */
    fun addScanAgainListener(listener: () -> Unit) {
        val scanAgain = findViewById<Button>(R.id.grading_result_scan_again)
        scanAgain.setOnClickListener {
            scanAgain.isEnabled = false
            // The caller's lambda runs synchronously, before re-enabling is scheduled, so the
            // button stays disabled while it runs.
            listener.invoke()
            // Prevent double clicking of scan again button
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    scanAgain.isEnabled = true
                }, 1000
            )
        }
    }

    fun addAcceptListener(listener: () -> Unit) {
        val accept = findViewById<Button>(R.id.grading_result_accept)
        accept.setOnClickListener {
            accept.isEnabled = false
            listener.invoke()
            // Prevent double clicking of accept button
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    accept.isEnabled = true
                }, 1000
            )
        }
    }

    /**
     * True while the view is attached to a parent; a view that is attached but set to GONE still
     * returns true.
     */
    fun isVisible(): Boolean {
        return parent != null
    }

    private fun showImage(resultArray: JSONArray?) {
        // A null or empty resultArray, or a first element that is not a JSONObject, hides the
        // image; a missing "result" key reads as 0.
        val jsonObject = resultArray?.optJSONObject(0)
        if (jsonObject == null) {
            gradingImage.visibility = GONE
            return
        }
        val result = jsonObject.optInt("result")
        // Example: [{"result":1}] shows the cracks drawing, [{"result":0}] or [{}] shows the
        // device drawing, and [{"result":2}] hides the image.
        when(result) {
            0 -> {
                gradingImage.setImageDrawable(context.getDrawable(R.drawable.ic_ai_grading_results_device))
            }
            1 -> {
                gradingImage.setImageDrawable(context.getDrawable(R.drawable.ic_ai_grading_cracks))
            }
            else -> {
                gradingImage.visibility = GONE
            }
        }
    }
}
