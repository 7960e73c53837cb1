/*
 * Checkbox that colors its label and its check mark with one brand color. The color comes from a
 * PBKColor if one resolves, and otherwise from the text color of a PBKTextType. Both are read from
 * XML in init and can be replaced through the branded setters, which re-brand only on an actual
 * change. They are resolved again through the service on each brand change while the view is
 * attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

class PBKCheckbox : AppCompatCheckBox, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var textTypeProperties: PBKTextTypeProperties? = null
    private var colorProperties: PBKColorProperties? = null

    private var pbkTextType: PBKTextType? = null

    var brandedTextType: PBKTextType?
        get() = pbkTextType
        set(value) {
            if (value != pbkTextType) {
                pbkTextType = value
                setBrand()
            }
        }

    private var pbkColor: PBKColor? = null

    var brandedColor: PBKColor?
        get() = pbkColor
        set(value) {
            if (value != pbkColor) {
                pbkColor = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        this.pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The service must be set before init, since setBrand uses it.
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Absent attributes are read as -1 and handed to fromInteger, and recycle must follow the
        // reads.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKCheckbox, 0, 0)
        pbkTextType = PBKTextType.fromInteger(
            typedArray.getInt(
                R.styleable.PBKCheckbox_pbkTextType, -1
            )
        )
        pbkColor = PBKColor.fromInteger(
            typedArray.getInt(
                R.styleable.PBKCheckbox_pbkColor, -1
            )
        )
        typedArray.recycle()
        setBrand()
    }

    private fun setBrand() {
        this.colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)
        this.textTypeProperties = PBKUtils.getTextTypeComponentProperties(pbkTextType, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // ColorStateList.valueOf uses the one color for every state, so checked and unchecked
        // boxes share a hue; a resolved PBKColor wins even when a text type is also set, and the
        // text type is then ignored.
        colorProperties?.color?.let { color ->
            setTextColor(color)
            buttonTintList = ColorStateList.valueOf(color)
        } ?: run {
            // If neither property set yields a color, the text and tint keep whatever they had
            // before.
            textTypeProperties?.textColor?.let { textColor ->
                setTextColor(textColor)
                buttonTintList = ColorStateList.valueOf(textColor)
            }
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.pbkService.unregisterChangeListener(this)
    }
}
