package com.syneto.pbkuikit.components

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties

/**
 * PBKToolbar is a Toolbar component that comes with themeable styling from PBKUIKit
 */
class PBKToolbar : Toolbar,
    PBKService.BrandChangeListener {

    private val pbkService: PBKService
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
        // The listener reapplies branding after every layout pass, so menu items and navigation or
        // overflow icons added after construction also pick up the content color.
        addOnLayoutChangeListener { _: View, _: Int, _: Int, _: Int,
                                    _: Int, _: Int, _: Int, _: Int, _: Int ->
            setBrand()
        }
        // Styles the toolbar once at construction, before the first layout pass.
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
     * Update layout including background styles, icons and title
     */
    private fun updateLayout() {
        navbarProperties?.backgroundColor?.let {
            background = PBKUtils.updateDrawableColor(background, it)
        }

        updateNavigationBarIcons()
        setBrandTitleProperties()
    }

    //----------------
    // Brand Styling
    //----------------

    private fun setBrandTitleProperties() {
        // A brand icon takes precedence over the legacy logo. Either one being non-null counts as
        // having a logo, the same rule the logo view uses to choose its image.
        val appLogo = navbarProperties?.icon ?: pbkService.mLegacyAppLogo

        if (appLogo != null) {
            // Clear text color if logo is present because text is handled by logo
            setTitleTextColor(0)
        } else {
            navbarProperties?.contentColor?.let {
                setTitleTextColor(it)
            }
        }
    }

    // ---------------
    // Navigation bar icon Styling
    // ---------------

    /**
     * Update the color for menu and navigation back bar items,
     * navigation back icon and overflow icon
     */
    private fun updateNavigationBarIcons() {
        // Without a content color, icons keep whatever filter they already carry.
        navbarProperties?.contentColor?.let {
            // SRC_ATOP tints only the opaque pixels of each icon, so shapes stay intact while
            // their color changes.
            val filterColor = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP)

            // Update the menu bar item default colors
            for (itemIndex in 0 until menu.size()) {
                // Items without an icon are passed over by the safe call.
                menu.getItem(itemIndex)?.icon?.colorFilter = filterColor
            }

            // Update the navigation bar back icon default colors
            navigationIcon?.colorFilter = filterColor

            // Update the overflow icon default colors
            overflowIcon?.colorFilter = filterColor
        }
    }

    // ---------------
    // Listener from PBKService
    // ---------------
    override suspend fun onBrandChanged() {
        // Re-reads the navigation bar properties from the service and restyles the title and
        // icons.
        setBrand()
    }

    // ---------------
    // Lifecycle Methods
    // ---------------

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listening only while attached means detached toolbars receive no brand updates. The
        // matching unregister on detach stops the service from holding this view.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
