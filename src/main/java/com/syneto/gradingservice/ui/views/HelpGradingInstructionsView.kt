/*
 * A ConstraintLayout that fills itself with the grading help layout. Every constructor inflates
 * the same layout, so the content is present however the view is built. The owner shows or hides
 * the panel by attaching it to a parent or detaching it.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.R

/**
 * Help panel explaining the grading symbols; the owner adds and removes it.
 */
class HelpGradingInstructionsView : ConstraintLayout {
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
        // Passing this as the root attaches the inflated children directly to the view.
        LayoutInflater.from(context).inflate(R.layout.help_grading_instructions_layout, this)
    }

    /**
     * Reports true while the view is attached to a parent, whatever its visibility flag says.
     */
    fun isVisible(): Boolean {
        return parent != null
    }
}
