/*
 * Builds a loading overlay made of a spinner and a text label. Each constructor inflates the
 * layout into this view, sets the label and starts the spinner animation at once. Visibility is
 * judged by whether the view is attached to a parent.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.R

class LoadingView : ConstraintLayout {

    /**
     * Programmatic constructor, and the only path that can set a non-empty label.
     */
    constructor(context: Context, loadingText: String) : super(context) {
        init(context = context, loadingText = loadingText)
    }

    /**
     * The XML inflation constructors pass no text, so the label starts empty.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Inflation must come first, because the findViewById lookups below only find children that
     * inflate has added to this layout.
     */
    private fun init(context: Context, loadingText: String = "") {
        LayoutInflater.from(context).inflate(R.layout.loading_view_layout, this)
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.loading_spinner)
        val spinnerView: ImageView = findViewById(R.id.loading_spinner)
        val loadingTextView: TextView = findViewById(R.id.loading_text)
        loadingTextView.text = loadingText
        spinnerView.startAnimation(animation)
    }

    /**
     * True as soon as the view is added to any parent, whatever its visibility flag; it turns
     * false only once the view is removed from that parent.
     */
    fun isVisible() = parent != null
}
