/*
 * Shows the brand's navigation bar logo as an image. Each constructor gets the PBKService for its
 * context and calls setBrand right away. setBrand reads the current navigation bar properties and
 * redraws the view. The service repeats this through onBrandChanged only while the view is
 * attached, because the listener is registered in onAttachedToWindow and removed in
 * onDetachedFromWindow.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties

/**
 * PBKToolbarLogo is an Image view that comes with themeable styling from PBKUIKit
 */
class PBKToolbarLogo : AppCompatImageView,
    PBKService.BrandChangeListener {

    private val pbkService: PBKService
    /**
     * Null until setBrand first runs; updateLayout reads it with safe calls, so a null value or
     * null field skips that step.
     */
    private var navbarProperties : PBKNavigationBarProperties? = null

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

    private fun init(attrs: AttributeSet?) {
        setBrand()
    }

    private fun setBrand() {
        navbarProperties = PBKUtils.getNavigationBarComponentProperties(pbkService)
        updateLayout()
    }

    //----------------
    // View styling
    //----------------

    /**
     * Update layout including background styles and logo
     */
    private fun updateLayout() {
        navbarProperties?.backgroundColor?.let {
            background = PBKUtils.updateDrawableColor(background, 0)
        }

        // The brand icon is used first and the service's legacy logo only when the brand has none;
        // if both are null, setImageDrawable(null) clears the image.
        val appLogo = navbarProperties?.icon ?: pbkService.mLegacyAppLogo
        setImageDrawable(appLogo)

        // These are raw pixel values, not dp, so the visible inset changes with screen density.
        setPadding(10, 15, 15, 10)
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
        // Paired with the unregister call on detach, so a detached logo no longer reacts to brand
        // changes.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
