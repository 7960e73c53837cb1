/*
 * Draws a QR bitmap straight onto its own canvas, lets the user drag it by touch, and moves an
 * optional instructions view to the opposite half of the view. Setting qrBitmap centres it
 * horizontally at y 200 and redraws. Each touch centres the bitmap on the finger, clamped inside
 * the view. onDraw clamps the bottom edge again and then places the instructions.
 */
package com.syneto.piceaconnector.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import logging.Logger
import kotlin.math.max
import kotlin.math.min

class GradingQRView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(
        context, attrs
    ),
    View.OnTouchListener {
    var qrBitmap: Bitmap? = null
        set(value) {
            field = value
            value?.also {
                // Uses the current width, e.g. a width of 1080 and a bitmap 400 wide give qrX =
                // 340.
                qrX = width.toFloat() / 2f - it.width.toFloat() / 2f
                qrY = 200f
            }
            invalidate()
        }

    var instructions: TextView? = null

    private var qrX: Float = 0f
    private var qrY: Float = 0f

    var qrVisible = true
        set(value) {
            field = value
            invalidate()
        }


    /**
     * 50dp converted to pixels, e.g. 150 px at a density of 3.
     */
    private val instructionsMargin = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        50f,
        resources.displayMetrics
    )

    init {
        initView()
    }

    private fun initView() {
        // ViewGroups skip onDraw by default, so without this call the bitmap would never be
        // painted.
        setWillNotDraw(false)
        setOnTouchListener(this)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        qrBitmap?.also { qrBitmap ->
            if (qrVisible) {
                // Keeps the bitmap's bottom inside the view, e.g. with a height of 800 and a
                // bitmap 400 tall, qrY is capped at 400.
                if (qrY > height - qrBitmap.height) qrY = (height - qrBitmap.height).toFloat()

                canvas?.drawBitmap(qrBitmap, qrX, qrY, null)
            }

            instructions?.also { instructions ->
                if (instructions.visibility != INVISIBLE) {
                    // If the QR centre is above the view's centre, the instructions go to the
                    // bottom, otherwise to the top. Both sides use integer division.
                    if (qrY < height / 2 - qrBitmap.height / 2)
                        instructions.y = (height - instructions.height - instructionsMargin)
                    else
                        instructions.y = instructionsMargin
                }
            }
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        Logger.instance.log("Screen touched, width: $width height: $height")
        qrBitmap?.also { qrBitmap ->
            event?.also {
                if (qrVisible) {
                    // Clamps the centred position to the range [0, width - bitmap width], e.g.
                    // with a width of 1080, a bitmap 400 wide and a touch at x 1000: max(0, 800) =
                    // 800, then min(680, 800) = 680.
                    qrX = min(
                        (width - qrBitmap.width).toFloat(),
                        max(0f, it.x - qrBitmap.width.toFloat() / 2f)
                    )
                    qrY = min(
                        (height - qrBitmap.height).toFloat(),
                        max(0f, it.y - qrBitmap.height.toFloat() / 2f)
                    )

                    invalidate()
                }
            }
        }

        // Returning true consumes the event, so the following move events keep arriving and the
        // bitmap follows the drag.
        return true
    }
}
