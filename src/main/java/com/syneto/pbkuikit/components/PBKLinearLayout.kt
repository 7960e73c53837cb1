/*
 * Gives a LinearLayout a branded background and re-applies it when the brand changes. The
 * background key comes from the pbkBackground XML attribute or the brandedBackground property.
 * setBrand resolves layout properties through PBKUtils and the service. updateLayout then installs
 * whatever drawable PBKUtils.updateBackgroundStyle returns. The class is open so other layouts can
 * extend it. Brand-change callbacks arrive only while the view is attached, since registration
 * follows the window attach and detach.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

open class PBKLinearLayout: LinearLayout, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var pbkBackground: PBKBackground? = null
    private var layoutProperties: PBKLayoutProperties? = null

    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            // An equal value returns early, so assigning the same key again does not rebuild the
            // background.
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // This is assigned ahead of init because setBrand in init needs the service.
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
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKLinearLayout, 0, 0)

        // A missing attribute yields the default -1 for fromInteger to map.
        pbkBackground = PBKBackground.fromInteger(typedArray.getInt(R.styleable.PBKLinearLayout_pbkBackground, -1))

        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)

        updateLayout()
    }

    private fun updateLayout() {
        // The drawable currently set is handed in together with properties that may be null. How
        // the two combine is decided by PBKUtils.
        setBackground(
            PBKUtils.updateBackgroundStyle(
                context,
                background,
                layoutProperties
            )
        )
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration happens here only; properties are not re-resolved on reattach.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
