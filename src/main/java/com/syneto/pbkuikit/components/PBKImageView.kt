/*
 * Tints an image view with a brand color and keeps that tint current while the view is in a
 * window. The color key comes from the pbkColor XML attribute or from the brandedColor property.
 * setBrand turns the key into color properties through PBKUtils and the service, and updateLayout
 * applies them as the image tint. The service notifies the view through onBrandChanged only
 * between attach and detach, because the view registers only for that span.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.properties.PBKColorProperties

class PBKImageView: AppCompatImageView, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var pbkColor: PBKColor? = null
    private var colorProperties: PBKColorProperties? = null

    var brandedColor: PBKColor?
        get() = pbkColor
        set(value) {
            // Setting the key it already holds skips re-resolving, so repeated assignments cost
            // nothing.
            if (pbkColor != value) {
                pbkColor = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // The service must be assigned before init, because init ends in setBrand, which reads it.
        pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKImageView, 0, 0)

        // When the XML omits the attribute, fromInteger receives -1.
        pbkColor = PBKColor.fromInteger(typedArray.getInt(R.styleable.PBKImageView_pbkColor, -1))

        // The value is copied out first; the array must not be read after recycling.
        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // If no color resolves, the existing tint is left in place rather than cleared.
        colorProperties?.color?.let {
            setImageTintList(ColorStateList.valueOf(it))
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching only registers; a brand change that happened while detached is applied only at
        // the next change or setter call.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
