/*
 * A Material text input whose text colour follows the brand kept by PBKService. A colour choice
 * and a text-type choice come from XML or from the brandedColor and brandedTextType setters.
 * setBrand turns both into property objects, and updateLayout picks one colour from them.
 * Brand-change callbacks rerun setBrand, but only while the view is attached, since it registers
 * on attach and unregisters on detach.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

class PBKTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputEditText(context, attrs), PBKService.BrandChangeListener {
    private val pbkService: PBKService

    private var pbkTextType: PBKTextType? = null
    private var pbkColor: PBKColor? = null

    /**
     * Assigning the value already held does nothing; any other value refetches both property
     * objects and reapplies the text colour.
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


    init {
        pbkService = PBKService.getInstance(context)

        // Missing attributes read as -1, and each enum's fromInteger decides what that becomes.
        // The array is recycled before setBrand runs.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKTextInputEditText, 0, 0)
        pbkTextType = PBKTextType.fromInteger(
            typedArray.getInt(
                R.styleable.PBKTextInputEditText_pbkTextType,
                -1
            )
        )
        pbkColor = PBKColor.fromInteger(
            typedArray.getInt(
                R.styleable.PBKTextInputEditText_pbkColor,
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
        // The colour property wins, because the method returns once it has a colour, so the
        // text-type colour is only a fallback. If neither has a colour, the current text colour
        // stays.
        colorProperties?.color?.let { color ->
            setTextColor(color)
            return
        }

        textTypeProperties?.textColor?.let { textColor ->
            setTextColor(textColor)
            return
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
