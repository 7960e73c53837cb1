/*
 * A TextInputEditText whose text colour follows the brand kept by PBKService, with its settings
 * read from the PBKTextInputLayout styleable. Colour and text-type choices come from XML or from
 * the branded setters. setBrand resolves both to property objects, and updateLayout sets one of
 * their colours on the text. Service callbacks rerun setBrand only while the view is attached,
 * because the listener is added on attach and removed on detach.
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

class PBKTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputEditText(context, attrs), PBKService.BrandChangeListener {
    private val pbkService: PBKService

    private var pbkTextType: PBKTextType? = null
    private var pbkColor: PBKColor? = null

    /**
     * Setting the same value is skipped; a different value refetches properties and recolours the
     * text immediately.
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

        // Either attribute left out of XML reads as -1 before its enum's fromInteger maps it.
        // Recycling happens before setBrand, which no longer needs the array.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKTextInputLayout, 0, 0)
        pbkTextType = PBKTextType.fromInteger(
            typedArray.getInt(
                R.styleable.PBKTextInputLayout_pbkTextType,
                -1
            )
        )
        pbkColor = PBKColor.fromInteger(
            typedArray.getInt(
                R.styleable.PBKTextInputLayout_pbkColor,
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
        // The colour property takes precedence, and the early return means the text-type colour
        // applies only when no colour is given. With neither colour, the text keeps its existing
        // colour.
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
