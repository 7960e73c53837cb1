package com.syneto.piceaconnector.workflow.customWorkFlow.grading.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R

/**
 * Help panel telling how the assistant phone scans the QR code; GradingActivity adds it over the
 * grading screen from the help menu item and removes it on back.
 */
class GradingHelpView : ConstraintLayout {
    /**
     * Every constructor inflates the same layout, so the view is built alike from code or XML.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflated with this view as the root, so the layout's views become its children.
        LayoutInflater.from(context).inflate(R.layout.grading_help_view, this)
    }

    /**
     * Reports attachment to a parent, not the View visibility flag.
     */
    fun isVisible(): Boolean {
        return parent != null
    }
}
