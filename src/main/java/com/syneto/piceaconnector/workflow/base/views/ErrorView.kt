/*
 * A full-size error panel that fills itself from error_layout and shows a message. Each
 * constructor runs init, which inflates the layout into this view, sets match-parent params and
 * caches the text view that setErrorText writes to.
 */
package com.syneto.piceaconnector.workflow.base.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.syneto.pbkuikit.components.PBKLinearLayout
import com.syneto.piceaconnector.R

class ErrorView : PBKLinearLayout {

    companion object {
        private const val TAG = "ErrorView"
    }

    private lateinit var errorTextView: TextView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * True only when the view is attached to a parent and its own visibility is VISIBLE;
     * ancestors' visibility is not checked.
     */
    val isVisible: Boolean
        get() = parent != null && (visibility == VISIBLE)

    fun setErrorText(errorText: String) {
        errorTextView.text = errorText
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.error_layout, this)
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Must follow the inflate above, since the text view exists only after the layout has been
        // added to this view.
        errorTextView = this.findViewById(R.id.error_text_view)
    }

}
