/*
 * A help panel that inflates its layout from every constructor and exposes a back button whose
 * taps go to a listener supplied by the owner. The button is disabled for 1000 ms after each tap
 * to block double taps. isVisible reports whether the panel is attached to a parent.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.R

class HelpHowToScanView : ConstraintLayout {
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
        LayoutInflater.from(context).inflate(R.layout.help_how_to_scan_layout, this)
    }

    /**
     * Each call replaces the button's click listener; the lambda runs synchronously before
     * re-enabling is scheduled.
     */
    fun setBackButtonListener(listener: () -> Unit) {
        val backButton = findViewById<Button>(R.id.how_to_scan_back)
        backButton.setOnClickListener {
            backButton.isEnabled = false
            listener.invoke()
            // Prevent double clicking of back button
            Handler(Looper.getMainLooper()).postDelayed(
                { backButton.isEnabled = true },
                1000
            )
        }
    }

    /**
     * True while attached to a parent, even if the panel's own visibility is GONE.
     */
    fun isVisible(): Boolean {
        return parent != null
    }
}
