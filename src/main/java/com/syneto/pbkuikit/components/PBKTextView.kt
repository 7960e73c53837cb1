/*
 * An AppCompatTextView whose text colour and compound drawable tint follow the brand kept by
 * PBKService. Colour and text-type choices come from XML or the branded setters. setBrand fetches
 * properties for both, and updateLayout applies one colour to the text and to the start, top, end
 * and bottom drawables. The service calls onBrandChanged to rerun setBrand, but only while the
 * view is attached, since the listener is registered on attach and removed on detach.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

class PBKTextView : AppCompatTextView, PBKService.BrandChangeListener {
    private val pbkService: PBKService

    private var pbkTextType: PBKTextType? = null
    private var pbkColor: PBKColor? = null

    /**
     * Setting the same value is a no-op; a new value refetches properties and repaints.
     */
    var brandedTextType: PBKTextType?
        get() = pbkTextType
        set(value) {
            if (pbkTextType != value) {
                pbkTextType = value
                setBrand()
            }
        }

    var brandedColor: PBKColor?
        get() = pbkColor
        set(value) {
            if (pbkColor != value) {
                pbkColor = value
                setBrand()
            }
        }

    private var colorProperties: PBKColorProperties? = null
    private var textTypeProperties: PBKTextTypeProperties? = null


    constructor(context: Context) : super(context) {
        pbkService = PBKService.getInstance(context)
        pbkTextType = null
        pbkColor = null
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pbkService = PBKService.getInstance(context)
        pbkTextType = null
        pbkColor = null
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pbkService = PBKService.getInstance(context)
        pbkTextType = null
        pbkColor = null
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Only attrs and the theme are consulted, because defStyleAttr is passed as 0 even from
        // the three-argument constructor. Absent attributes read as -1 before fromInteger maps
        // them.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKTextView, 0, 0)
        pbkTextType = PBKTextType.fromInteger(
            typedArray.getInt(
                R.styleable.PBKTextView_pbkTextType,
                -1
            )
        )
        pbkColor = PBKColor.fromInteger(
            typedArray.getInt(
                R.styleable.PBKTextView_pbkColor,
                -1
            )
        )
        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)
        textTypeProperties = PBKUtils.getTextTypeComponentProperties(pbkTextType, pbkService)

        updateLayout()
    }

    private fun updateLayout() {
        // Colour properties take precedence, and the text-type colour applies only when they give
        // none. With neither, the text and drawables keep their current colours.
        colorProperties?.color?.let { color ->
            applyToRelativeDrawables(color)
            setTextColor(color)
            return
        }

        textTypeProperties?.textColor?.let { textColor ->
            applyToRelativeDrawables(textColor)
            setTextColor(textColor)
        }
    }

    /**
     * Drawables set after this runs stay untinted until the next setBrand. mutate keeps the tint
     * off other views sharing the same drawable, and empty slots in the four-element array are
     * skipped.
     */
    private fun applyToRelativeDrawables(color: Int) {
        compoundDrawablesRelative.forEach { drawable ->
            drawable?.mutate()?.setTint(color)
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
