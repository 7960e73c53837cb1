/*
 * Brands an AppCompatEditText's text colour from the shared PBKService, using a colour and a text
 * type read from XML or set through brandedColor and brandedTextType. setBrand fetches properties
 * for both on every run and updateLayout picks one text colour from them. A run happens at
 * construction, when either property changes, or on a brand callback while attached. Only the text
 * colour is changed; no typeface or size is applied.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

class PBKEditText : AppCompatEditText, PBKService.BrandChangeListener {

    private val pbkService: PBKService
    private var pbkTextType: PBKTextType? = null
    private var pbkColor: PBKColor? = null
    private var textTypeProperties: PBKTextTypeProperties? = null
    private var colorProperties: PBKColorProperties? = null

    var brandedTextType: PBKTextType?
        get() = pbkTextType
        set(value) {
            // Unchanged values skip the restyle; each setter re-runs setBrand for both properties,
            // not only its own.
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

    constructor(context: Context) : super(context) {
        pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // The default-style arguments are 0, so only attrs and the theme are read; absent
        // attributes pass -1 to the fromInteger calls.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKEditText, 0, 0)
        pbkTextType = PBKTextType.fromInteger(
            typedArray.getInt(R.styleable.PBKEditText_pbkTextType, -1)
        )
        pbkColor = PBKColor.fromInteger(
            typedArray.getInt(R.styleable.PBKEditText_pbkColor, -1)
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
        // An explicit colour wins over the text type's colour. When both are set, only the colour
        // is applied; when neither is set, the text keeps its current colour.
        if (colorProperties?.color != null) {
            setTextColor(colorProperties?.color?.toInt() ?: 0)
        } else if (textTypeProperties?.textColor != null)
        {
            setTextColor(textTypeProperties?.textColor?.toInt() ?: 0)
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Brand callbacks reach this field only between attach and detach.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
