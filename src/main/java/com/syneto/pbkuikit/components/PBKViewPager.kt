/*
 * Branded ViewPager that styles only its background. The pbkBackground selector comes from the XML
 * attribute or from brandedBackground. setBrand resolves it to layout properties through PBKUtils,
 * using the PBKService for this context, and updateLayout passes them to
 * PBKUtils.updateBackgroundStyle. The service starts the same path through onBrandChanged while
 * the pager is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

/**
 * PBKViewPager is a ViewPager component that comes with themeable styling from PBKUIKit
 */
class PBKViewPager : ViewPager,
    PBKService.BrandChangeListener {

    private var layoutProperties : PBKLayoutProperties? = null

    private val pbkService: PBKService
    private var pbkBackground : PBKBackground? = null

    /**
     * Only two constructors exist here, which matches the ones ViewPager itself offers.
     */
    constructor(context: Context) : super(context) {
        pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // With null attrs the lookup returns no values, so getInt falls back to its -1 default.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKViewPager, 0, 0)

        pbkBackground = PBKBackground.fromInteger(typedArray.getInt(
            R.styleable.PBKViewPager_pbkBackground, -1))

        // Recycled before setBrand, since the TypedArray is not needed after the single read.
        typedArray.recycle()
        setBrand()
    }

    var brandedBackground : PBKBackground?
        set(value) {
            // Skips the redraw when the same value is set again. A different value, including
            // null, resolves the layout properties again.
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }
        get() { return pbkBackground }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)
        updateLayout()
    }

    //----------------
    // View styling
    // ---------------

    /**
     * Update layout including background styles
     */
    private fun updateLayout() {
        // Works from the current background each time, so updateBackgroundStyle gets whatever
        // drawable the previous brand left behind.
        background = PBKUtils.updateBackgroundStyle(context, background, layoutProperties)
    }


    // ---------------
    // Listener from PBKService
    // ---------------
    override suspend fun onBrandChanged() {
        setBrand()
    }

    // ---------------
    // Lifecycle Methods
    // ---------------

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister call on detach, so brand updates reach the pager only while
        // it is in a window.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }

}
