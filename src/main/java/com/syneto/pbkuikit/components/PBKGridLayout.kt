/*
 * Brands a GridLayout's background from the shared PBKService, using a background kind from XML or
 * brandedBackground. setBrand fetches layout properties, and updateLayout hands them to PBKUtils
 * together with the current drawable. This runs at construction, on a changed brandedBackground
 * and on brand callbacks while attached. Unlike the frame and coordinator layouts, every kind,
 * FULL included, takes the same drawable path, so no image child is ever added.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

class PBKGridLayout : GridLayout, PBKService.BrandChangeListener {

    private val pbkService: PBKService
    private var pbkBackground: PBKBackground? = null
    private var layoutProperties: PBKLayoutProperties? = null

    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            // Assigning the same kind again does nothing.
            if (pbkBackground != value) {
                pbkBackground = value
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
        // Read with default styles of 0; a missing attribute passes -1 to fromInteger.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKGridLayout, 0, 0)
        pbkBackground = PBKBackground.fromInteger(
            typedArray.getInt(R.styleable.PBKGridLayout_pbkBackground, -1)
        )

        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        setBackground(
            PBKUtils.updateBackgroundStyle(
                context,
                this.background,
                layoutProperties
            )
        )
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listening starts on attach and stops on detach, so brand callbacks arrive only while the
        // grid is attached.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
