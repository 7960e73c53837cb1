/*
 * Shows grading results from a JSON array as two parts: a summary image chosen from the first
 * entry, and a list built by the grading service adapter from the whole array. Every constructor
 * calls init, which inflates the layout and looks up the list and image, so showResults works as
 * soon as the view exists. The continue button is wired separately through setContinueListener.
 * That listener briefly disables the button to absorb repeated taps.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.Utils
import com.syneto.gradingservice.adapter.GradingAdapter
import com.syneto.piceaconnector.R
import org.json.JSONArray
import org.json.JSONObject

class GradingResultsView : ConstraintLayout {
    private lateinit var gradingList: ListView
    lateinit var gradingImage: ImageView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.grading_results_view, this)
        gradingList = findViewById(R.id.grading_results_list)
        gradingImage = findViewById(R.id.grading_results_image)
    }

    fun showResults(result: JSONArray?) {
        showImage(result)
        // The same array, null included, goes to Utils.getGradingResults, and each call replaces
        // the previous adapter.
        val adapter = GradingAdapter(context, Utils.getGradingResults(result))
        gradingList.adapter = adapter
    }

    fun setContinueListener(listener: () -> Unit) {
        // Calling this again replaces the earlier click listener.
        val button = findViewById<Button>(R.id.grading_result_continue)
        button.setOnClickListener {
            // The button is disabled before the listener runs, so a quick second tap is ignored.
            // It is re-enabled on the main thread one second later, even if the view has been
            // removed by then.
            button.isEnabled = false
            listener()
            Handler(Looper.getMainLooper()).postDelayed({ button.isEnabled = true }, 1000)
        }
    }

    private fun showImage(resultArray: JSONArray?) {
        // Only the first element decides the image; a null or empty array hides the image.
        val jsonObject = resultArray?.optJSONObject(0)
        if (jsonObject == null) {
            gradingImage.visibility = View.GONE
            return
        }
        // optInt yields 0 when "result" is missing or not numeric, so such an entry shows the
        // device image.
        when (jsonObject.optInt("result")) {
            0 -> {
                gradingImage.setImageDrawable(
                    context.getDrawable(
                        com.syneto.gradingservice.R.drawable.ic_ai_grading_results_device
                    )
                )
            }
            // A value of 1 selects the cracks drawable.
            1 -> {
                gradingImage.setImageDrawable(
                    context.getDrawable(com.syneto.gradingservice.R.drawable.ic_ai_grading_cracks)
                )
            }
            else -> {
                // Any value other than 0 or 1 hides the image, just as a null or empty array does.
                gradingImage.visibility = View.GONE
            }
        }
    }

    /**
     * Works the same way as in the connected view: a parent means visible.
     */
    fun isVisible(): Boolean {
        return this.parent != null
    }

}
