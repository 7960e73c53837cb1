/*
 * Draws a QR bitmap over its own children and lets the user drag it by touch, keeping it inside
 * the view's bounds. A separate instructions text view is moved to the half of the view that the
 * QR code does not occupy. Setting qrBitmap centres it horizontally at y 200, and setting
 * qrVisible redraws. Every touch moves the bitmap so that its centre follows the finger. Placing
 * the instructions happens in onDraw, so it is redone after each invalidate.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.helpermodule.Log
import kotlin.math.max
import kotlin.math.min

class GradingQRView : ConstraintLayout, View.OnTouchListener {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    var qrBitmap: Bitmap? = null
        set(value) {
            field = value
            value?.run {
                // For example, a view 1080 px wide and a 400 px bitmap give x = 340. Before layout
                // the width is 0, so x would be -200 until a touch moves it.
                qrX = this@GradingQRView.width / 2f - value.width / 2f
                qrY = 200f
            }
            this@GradingQRView.invalidate()
        }
    private var qrX = 0f
    private var qrY = 0f
    var qrVisible: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Assigned from outside; onDraw moves it vertically but never changes its visibility.
     */
    var instructions: TextView? = null
    /**
     * 50 dp in pixels for this display, used as the instructions' gap from the top or bottom edge.
     */
    private val margin = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics
    )
    private fun init(){
        // A ViewGroup skips onDraw by default, and without this the bitmap would never be painted.
        setWillNotDraw(false)
        setOnTouchListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        Log.d("Screen touched, width: $width height: $height")
        qrBitmap?.let { bitmap ->
            event?.let { motionEvent ->
                if (qrVisible) {
                    // Centres the bitmap on the touch point, then clamps it to [0, width - bitmap
                    // width]. For example, width 1080, bitmap 400 and touch x 1000 give 800, which
                    // is clamped to 680.
                    qrX = min((width - bitmap.width).toFloat(), max(0f, motionEvent.x - bitmap.width / 2f))
                    qrY = min(
                        (height - bitmap.height).toFloat(), max(0f, motionEvent.y - bitmap.height / 2f)
                    )
                    invalidate()
                }
            }
        }

        // Every event is consumed, even when there is no bitmap or it is hidden.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        qrBitmap?.let { bitmap ->
            if(qrVisible) {
                // Corrects only the bottom edge, for when the view is now shorter than the stored
                // position allows.
                if(qrY > height - bitmap.height) {
                    qrY = (height - bitmap.height).toFloat()
                }
                canvas.drawBitmap(bitmap, qrX, qrY, null)
            }
            instructions?.let { textView ->
                if(textView.visibility == View.INVISIBLE)
                    return
                // Keep the instructions on the opposite half from the QR code
                if(qrY < height / 2 - bitmap.height / 2){
                   instructions?.run {
                       // Inside run, height is the text view's own height, so its bottom edge sits
                       // margin above this view's bottom.
                       y = (this@GradingQRView.height - height) - margin
                   }
                } else {
                    instructions?.run{
                        y = margin
                    }
                }
            }
        }

    }
}
