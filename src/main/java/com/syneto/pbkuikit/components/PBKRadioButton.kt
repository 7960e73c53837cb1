/*
 * Colors a radio button's text and button from either a color key or a text-type key. It
 * re-applies the colors when the brand changes. Both keys come from XML attributes or from the
 * brandedColor and brandedTextType setters. Each setter runs setBrand, which resolves both
 * property sets again. updateLayout then picks one color and uses it for both the text and the
 * button tint. Brand-change callbacks are received only while the view is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

class PBKRadioButton: AppCompatRadioButton, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var pbkTextType: PBKTextType? = null
    private var pbkColor: PBKColor? = null
    private var textTypeProperties: PBKTextTypeProperties? = null
    private var colorProperties: PBKColorProperties? = null

    var brandedTextType: PBKTextType?
        get() = pbkTextType
        set(value) {
            // An unchanged text type returns early without re-resolving.
            if (pbkTextType != value) {
                pbkTextType = value
                setBrand()
            }
        }

    var brandedColor: PBKColor?
        get() = pbkColor
        set(value) {
            // An unchanged color key returns early without re-resolving.
            if (pbkColor != value) {
                pbkColor = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // init calls setBrand, which needs the service, so it is assigned first.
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
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKRadioButton, 0, 0)

        // Each missing attribute gives fromInteger -1.
        pbkTextType = PBKTextType.fromInteger(typedArray.getInt(R.styleable.PBKRadioButton_pbkTextType, -1))
        pbkColor = PBKColor.fromInteger(typedArray.getInt(R.styleable.PBKRadioButton_pbkColor, -1))

        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        // Both property sets are rebuilt on every call, even when only one key changed.
        colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)
        textTypeProperties = PBKUtils.getTextTypeComponentProperties(pbkTextType, pbkService)

        updateLayout()
    }

    private fun updateLayout() {
        // The color key wins. let returns Unit, so the elvis branch runs only when colorProperties
        // or its color is null. Example: when the color key resolves to a color and the text type
        // also has a textColor, the color key's value is used for both the text and the tint.
        colorProperties?.color?.let {
            setTextColor(it)
            setButtonTintList(ColorStateList.valueOf(it))
        } ?: textTypeProperties?.textColor?.let {
            setTextColor(it)
            setButtonTintList(ColorStateList.valueOf(it))
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration alone; any brand change made while detached is not applied here.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
