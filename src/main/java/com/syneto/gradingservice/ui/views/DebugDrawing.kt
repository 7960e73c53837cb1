/*
 * Declares a custom view whose onDraw only runs the base View drawing. A companion object holds
 * shared paints and nullable rectangle, detection-list and bitmap fields that other code may read
 * or assign.
 */
package com.syneto.gradingservice.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class DebugDrawing @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val CLASS_NAME = DebugDrawing::class.java.simpleName

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Companion fields are mutable and shared by every instance and every caller; the rect, list
     * and bitmap fields start as null.
     */
    companion object {
        /**
         * Red stroke paint, 20 px wide, with text centred on its x coordinate at 55 px size.
         */
        var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            textAlign = Paint.Align.CENTER
            textSize = 55f
            color = Color.RED
            strokeWidth = 20f
        }
        /**
         * Yellow stroke paint, 15 px wide, with the default text size.
         */
        var detectionPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            textAlign = Paint.Align.CENTER
            color = Color.YELLOW
            strokeWidth = 15f
        }
        var qrRect: Rect? = null
        var detection: Rect? = null
        var innerLimit: Rect? = null
        var outerLimit: Rect? = null
        var bitmap: Bitmap? = null
        var tfDetections: List<RectF>? = null
        var hqBitmap: Bitmap? = null
    }
}
