/*
 * A ConstraintLayout that inflates online_tradein_ongoing_layout into itself and starts the
 * grading_qr_loading animation on its evaluation_ongoing_spinner image. All three constructors go
 * through init, so a view built in code and one built from XML are set up the same way.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R

class OnlineTradeinOngoingView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)

        inflater.inflate(R.layout.online_tradein_ongoing_layout, this)

        initSpinner()
    }

    fun initSpinner() {
        val spinnerAnimation = AnimationUtils.loadAnimation(context, R.anim.grading_qr_loading)
        // The lookup works only after inflate has attached the layout to this view, so initSpinner
        // must run after it; calling startAnimation again starts the animation over.
        findViewById<ImageView>(R.id.evaluation_ongoing_spinner).startAnimation(spinnerAnimation)
    }
}
