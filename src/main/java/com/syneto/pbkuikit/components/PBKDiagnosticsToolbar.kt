/*
 * Brands an AppCompat Toolbar with colours from the shared PBKService: a background tint, the
 * title text colour and a tint on the menu, navigation and overflow icons. setBrand fetches
 * navigation-bar properties and updateLayout applies them. This runs at construction, after every
 * layout change and on each brand callback received while attached. No XML attributes are read, so
 * the toolbar has no per-view brand options.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties

class PBKDiagnosticsToolbar : Toolbar, PBKService.BrandChangeListener {

    private val pbkService: PBKService
    private var navbarProperties: PBKNavigationBarProperties? = null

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
        // Re-applying after layout changes lets icons and menu items added after construction pick
        // up the brand colours as well.
        this.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            setBrand()
        }

        setBrand()
    }

    private fun setBrand() {
        navbarProperties = PBKUtils.getNavigationBarComponentProperties(pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // A null properties object or colour leaves the background untouched; otherwise PBKUtils
        // recolours the existing drawable.
        navbarProperties?.backgroundColor?.let { background ->
            val backgroundColor = background.toInt()
            setBackground(PBKUtils.updateDrawableColor(this.background, backgroundColor))
        }

        updateNavigationBarIcons()
        setBrandTitleTextColor()
    }

    private fun setBrandTitleTextColor() {
        navbarProperties?.contentColor?.let { textColor ->
            setTitleTextColor(textColor.toInt())
        }
    }

    private fun updateNavigationBarIcons() {
        navbarProperties?.contentColor?.let { iconColor ->
            val color = iconColor.toInt()
            // SRC_ATOP paints the colour only over the icon's opaque pixels, which keeps its shape
            // and transparency.
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

            // Update all menu item icons
            val menu = this.menu
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                // The safe calls skip items that have no icon.
                menuItem?.icon?.colorFilter = filter
            }

            // Update navigation icon (back button)
            navigationIcon?.colorFilter = filter

            // Update overflow icon
            overflowIcon?.colorFilter = filter
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
