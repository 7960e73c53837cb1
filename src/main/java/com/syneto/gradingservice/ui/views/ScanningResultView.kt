/*
 * Shows a scanned image with a detection rectangle drawn on it, plus scan-again and accept
 * buttons. setBitmap stores the original bitmap and rectangle, then displays a copy with the
 * outline drawn on it. The accept listener later hands the stored original and rectangle to its
 * caller. Both button listeners disable their button on tap and re-enable it one second later on
 * the main looper, so repeated taps in between are ignored.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.gradingservice.R

class ScanningResultView : ConstraintLayout {
    /**
     * Set by the last setBitmap call so that the accept button can pass these values back.
     */
    private var boundingRectangle: RectF? = null
    private var imageBitmap: Bitmap? = null
    private val CLASS_NAME = "ScanningResultView"

    /**
     * Draws only an outline, 10 pixels wide, in the light primary colour; it is used solely for
     * the bounding rectangle.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 10f
        color = resources.getColor(R.color.color_primary_light, null)
    }

    constructor(context: Context) : super(context) {
        init(context = context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.scanning_result_view_layout, this)
    }

    fun setBitmap(image: Bitmap, boundingRect: RectF) {
        imageBitmap = image
        boundingRectangle = boundingRect
        val imageView: ImageView = findViewById(R.id.scanning_result_image)
        // The rectangle is drawn on a mutable ARGB_8888 copy, so the stored original bitmap stays
        // free of the outline.
        val imageViewWithBoundingRect = image.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(imageViewWithBoundingRect).drawRect(boundingRect, paint)
        imageView.setImageBitmap(imageViewWithBoundingRect)
    }

    /**
     * Each call replaces any earlier click listener on the button. The listener runs synchronously
     * before the re-enable is scheduled.
     */
    fun setScanAgainListener(listener: () -> Unit) {
        val scanAgainButton: Button = findViewById(R.id.scanning_result_scan_again)
        scanAgainButton.setOnClickListener {
            scanAgainButton.isEnabled = false
            listener.invoke()

            Handler(Looper.getMainLooper()).postDelayed({
                scanAgainButton.isEnabled = true
            }, 1000L)
        }
    }

    fun setScanningResultAcceptedListener(listener: (Bitmap, RectF) -> Unit) {
        val acceptButton: Button = findViewById(R.id.scanning_result_accept)
        acceptButton.setOnClickListener {
            acceptButton.isEnabled = false

            if (imageBitmap != null || boundingRectangle != null) {
                listener.invoke(imageBitmap!!, boundingRectangle!!)
            }

            // Re-enables the button after 1000 ms; taps made while it is disabled are dropped.
            Handler(Looper.getMainLooper()).postDelayed({
                acceptButton.isEnabled = true
            }, 1000L)
        }
    }

    fun isVisible() = parent != null
}
