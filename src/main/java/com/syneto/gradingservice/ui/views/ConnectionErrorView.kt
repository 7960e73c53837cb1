/*
 * Inflates the connection error layout into itself from every constructor and passes taps on its
 * quit button to a listener that the owner sets.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.R

class ConnectionErrorView : ConstraintLayout {
    private var quitListener: (() -> Unit)? = null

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

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.connection_error_view_layout, this)
    }

    fun setQuitListener(listener: () -> Unit) {
        quitListener = listener
        // The click handler reads quitListener at tap time, so a later call replaces the action;
        // until the first call, the button has no handler set here.
        findViewById<Button>(R.id.error_quit).setOnClickListener { quitListener?.invoke() }
    }

}
