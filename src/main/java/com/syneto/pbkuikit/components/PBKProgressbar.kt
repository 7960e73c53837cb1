/*
 * Colors a progress bar by putting a brand-colored filter on its drawable. The color key comes
 * from XML or brandedColor. setBrand resolves it with PBKUtils and the service, and updateLayout
 * filters whichever drawable matches the bar's current mode. The view receives brand changes
 * through onBrandChanged while it is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ProgressBar
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.properties.PBKColorProperties

class PBKProgressbar: ProgressBar, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var pbkColor: PBKColor? = null
    private var colorProperties: PBKColorProperties? = null

    var brandedColor: PBKColor?
        get() = pbkColor
        set(value) {
            // Reassigning the same key skips the resolve and the filter update.
            if (pbkColor != value) {
                pbkColor = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // Set before init, because setBrand runs inside init and uses the service.
        pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKProgressbar, 0, 0)

        // Without the attribute, fromInteger is given -1.
        pbkColor = PBKColor.fromInteger(typedArray.getInt(R.styleable.PBKProgressbar_pbkColor, -1))

        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)

        updateLayout()
    }

    private fun updateLayout() {
        // If no color resolves, nothing changes, and any filter set earlier stays.
        colorProperties?.color?.let { color ->
            var targetDrawable: Drawable? = null
            // Only the drawable for the current mode is filtered. Toggling isIndeterminate
            // afterwards leaves the other drawable unfiltered until setBrand runs again.
            targetDrawable = if (isIndeterminate) {
                indeterminateDrawable
            } else {
                progressDrawable
            }

            // mutate gives this view its own drawable state, so the filter does not reach other
            // views sharing the same drawable. SRC_ATOP paints the color only where the drawable
            // already has pixels.
            targetDrawable?.mutate()
                ?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added on attach only; no re-resolve happens here.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
