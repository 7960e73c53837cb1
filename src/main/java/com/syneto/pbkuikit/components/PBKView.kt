/*
 * Paints a plain view's background from the brand held by PBKService. Three selectors drive it:
 * background, text type and color. Each comes from an XML attribute or from a branded* property.
 * setBrand turns each selector into a properties object through PBKUtils, and updateLayout then
 * picks one source for the background. A selector change or a brand change from the service runs
 * this whole path again, and brand changes reach the view only between attach and detach.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKLayoutProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

/**
 * PBKView is a View component that comes with themeable styling from PBKUIKit
 */
class PBKView : View,
    PBKService.BrandChangeListener {

    private var layoutProperties : PBKLayoutProperties? = null
    private var textTypeProperties : PBKTextTypeProperties? = null
    /**
     * Set by setBrand from the three selectors below and read only by updateLayout.
     */
    private var colorProperties : PBKColorProperties? = null

    private val pbkService: PBKService
    private var pbkBackground : PBKBackground? = null
    private var pbkTextType : PBKTextType? = null
    private var pbkColor : PBKColor? = null

    constructor(context: Context) : super(context) {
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

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // The one-argument constructor passes null attrs, which returns no values, so every getInt
        // below returns its -1 default.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKView, 0, 0)

        // -1 means the attribute was left out of the XML; fromInteger decides which selector, if
        // any, that maps to.
        pbkBackground = PBKBackground.fromInteger(typedArray.getInt(R.styleable.PBKView_pbkBackground, -1))
        pbkTextType = PBKTextType.fromInteger(typedArray.getInt(R.styleable.PBKView_pbkTextType, -1))
        pbkColor = PBKColor.fromInteger(typedArray.getInt(R.styleable.PBKView_pbkColor, -1))

        // Recycled after all reads and before setBrand, because a TypedArray must not be read once
        // it has been recycled.
        typedArray.recycle()
        setBrand()
    }

    var brandedBackground : PBKBackground?
        set(value) {
            // Setting the same value again skips the redraw. Any different value, including null,
            // recomputes all three property sets, not just this one.
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }
        get() { return pbkBackground }

    var brandedTextType : PBKTextType?
        set(value) {
            if (pbkTextType != value) {
                pbkTextType = value
                setBrand()
            }
        }
        get() { return pbkTextType }

    var brandedColor : PBKColor?
        set(value) {
            if (pbkColor != value) {
                pbkColor = value
                setBrand()
            }
        }
        get() { return pbkColor }

    private fun setBrand() {
        colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)
        textTypeProperties = PBKUtils.getTextTypeComponentProperties(pbkTextType, pbkService)
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)
        updateLayout()
    }

    //----------------
    // View styling
    //---------------

    /**
     * Update layout including background styles and colors
     */
    private fun updateLayout() {
        // Check if Background color is provided
        val color = colorProperties?.color
        // Color properties come first: their color is applied, and if it is non-null the method
        // stops here. For example, a brandedColor that resolves to a color paints that color even
        // when a text type or background is also set.
        background = PBKUtils.updateDrawableColor(background, color)
        if (color != null) {
            return
        }

        // Check if text color is provided
        textTypeProperties?.textColor?.let {
            // Second choice: the text type's textColor tints the background and ends the method.
            background = PBKUtils.updateDrawableColor(background, it)
            return
        }

        // Last choice, reached only when neither a color nor a text color resolved; the background
        // style from the layout properties is applied.
        background = PBKUtils.updateBackgroundStyle(context, background, layoutProperties)
    }


    // ---------------
    // Listener from PBKService
    // ---------------
    override suspend fun onBrandChanged() {
        // Re-resolves all three property sets against the new brand with the selectors unchanged.
        setBrand()
    }

    // ---------------
    // Lifecycle Methods
    // ---------------

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister call on detach, so the view gets brand updates only while it
        // is in a window.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }

}
