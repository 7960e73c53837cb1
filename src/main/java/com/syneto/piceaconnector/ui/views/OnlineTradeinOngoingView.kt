/*
 * Inflates the ongoing-evaluation layout into itself and starts an animation on its spinner image
 * during construction.
 */
package com.syneto.piceaconnector.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R

class OnlineTradeinOngoingView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.online_tradein_ongoing_layout, this)
        startSpinnerAnimation()
    }

    /**
     * Loads a fresh animation and looks the spinner up by id on each call, so it works only after
     * the layout has been inflated.
     */
    fun startSpinnerAnimation() {
        val rotation = AnimationUtils.loadAnimation(context, R.anim.grading_qr_loading)
        val ongoingSpinner = findViewById<ImageView>(R.id.evaluation_ongoing_spinner)
        ongoingSpinner.startAnimation(rotation)
    }
}
