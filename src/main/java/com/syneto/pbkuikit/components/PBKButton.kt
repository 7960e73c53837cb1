/*
 * Button whose text, background and border come from the brand: a PBKColor gives a plain text
 * color, and otherwise a PBKButtonType supplies title, background and border colors. Both are read
 * from XML in init and can be changed later through brandedColor and brandedButtonType, whose
 * setters re-run setBrand only when the value actually differs. setBrand resolves both property
 * sets from the service and updateLayout applies them; brand changes arrive through onBrandChanged
 * while the view is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatButton

import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKButtonType
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.properties.PBKButtonTypeProperties
import com.syneto.pbkuikit.properties.PBKColorProperties

class PBKButton : AppCompatButton, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var colorProperties: PBKColorProperties? = null
    private var buttonTypeProperties: PBKButtonTypeProperties? = null

    private var pbkColor: PBKColor? = null

    var brandedColor: PBKColor?
        get() = pbkColor
        set(value) {
            if (value != pbkColor) {
                pbkColor = value
                setBrand()
            }
        }

    private var pbkButtonType: PBKButtonType? = null

    var brandedButtonType: PBKButtonType?
        get() = pbkButtonType
        set(value) {
            if (value != pbkButtonType) {
                pbkButtonType = value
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
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // A missing attribute reads as -1, which is passed to fromInteger unchanged; the
        // TypedArray must be recycled once both values are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKButton, 0, 0)
        pbkColor = PBKColor.fromInteger(
            typedArray.getInt(
                R.styleable.PBKButton_pbkColor, -1
            )
        )
        pbkButtonType = PBKButtonType.fromInteger(
            typedArray.getInt(
                R.styleable.PBKButton_pbkButtonType, -1
            )
        )
        typedArray.recycle()
        setBrand()
    }

    private fun setBrand() {
        this.colorProperties = PBKUtils.getColorComponentProperties(pbkColor, pbkService)
        this.buttonTypeProperties = PBKUtils.getButtonTypeComponentProperties(pbkButtonType, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // A resolved color takes precedence: when it is non-null only the text color changes, and
        // the button type's background and border are not applied at all.
        colorProperties?.color?.let { color ->
            setTextColor(color)
        } ?: run {
            buttonTypeProperties?.let { buttontypeProperties ->
                buttontypeProperties.titleColor?.let {
                    setTextColor(it)
                }
                buttontypeProperties.backgroundColor?.let { backgroundColor ->
                    background = PBKUtils.updateDrawableColor(background, backgroundColor)
                }
                buttontypeProperties.borderColor?.let {
                    updateBorderStyle(it)
                }
            }
        }
    }

    private fun updateBorderStyle(color: Int) {
        // Only GradientDrawable backgrounds get a border; any other background is left as it is.
        if (background is GradientDrawable) {
            // 1dp in pixels, truncated by toInt: at density 2.0 that is 2 px, and at 1.5 it is 1
            // px.
            val borderWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f, context.resources.displayMetrics
            )
            // mutate gives this view its own drawable state, so the stroke does not spread to
            // other views sharing the same drawable; a GradientDrawable returns itself, so the
            // cast holds.
            val unwrappedDrawable = background.mutate();
            val backgroundGradientDrawable = unwrappedDrawable as GradientDrawable
            backgroundGradientDrawable.setStroke(borderWidth.toInt(), color)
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
