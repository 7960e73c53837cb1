/*
 * A view that fills its parent and shows one error message. Both constructors run the same setup,
 * so the text view is bound before setErrorText is called.
 */
package com.syneto.piceaconnector.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.syneto.pbkuikit.components.PBKLinearLayout
import com.syneto.piceaconnector.R

class ErrorView : PBKLinearLayout {
    private lateinit var errorTextView: TextView

    companion object {}

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.error_layout, this)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        errorTextView = findViewById(R.id.error_text_view)
    }

    /**
     * Checks only this view's own visibility flag and whether it has a parent, so it still returns
     * true when an ancestor is hidden.
     */
    fun isAttachedAndVisible(): Boolean {
        return parent != null && this.visibility == VISIBLE
    }

    fun setErrorText(errorText: String) {
        errorTextView.text = errorText
    }
}
