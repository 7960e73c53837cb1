/*
 * Inflates a fixed layout into itself and gives its icon the green check mark drawable from the
 * grading service resources, with every constructor ending in the same init. isVisible tests
 * whether the view is attached to a parent, not the View visibility flag.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R

class GradingConnectedView : ConstraintLayout {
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
        // Passing this as the root attaches the inflated children directly to this view.
        inflater.inflate(R.layout.grading_connected_view, this)

        val check_icon = findViewById<ImageView>(R.id.grading_connected_icon)
        check_icon.setImageResource(com.syneto.gradingservice.R.drawable.ic_icon_green_check_mark)
    }

    /**
     * Stays true while the view has a parent, even if it is hidden; only removing it makes this
     * false.
     */
    fun isVisible(): Boolean {
        return this.parent != null
    }

}
