/*
 * A Material TabLayout whose tab icons, tab backgrounds and tab text colours follow the brand kept
 * by PBKService. setBrand only fetches navigation-bar, secondary text-type and accent colour
 * properties and marks a pending update. The next onDraw then applies them to every tab and to the
 * text colours. Between redraws, selection changes and added tabs restyle just the affected tab
 * from the cached properties. Brand callbacks arrive only while the view is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

class PBKTabLayout : TabLayout, PBKService.BrandChangeListener {
    private val pbkService: PBKService

    private var navbarProperties: PBKNavigationBarProperties? = null
    private var textTypeProperties: PBKTextTypeProperties? = null
    private var colorProperties: PBKColorProperties? = null

    /**
     * Set by setBrand and cleared by onDraw, so a brand change restyles all tabs once, on the next
     * draw, rather than when the properties are fetched.
     */
    private var forceStyleUpdate: Boolean = false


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
        // Null removes the tab ripple, leaving only the branded tab background.
        tabRippleColor = null

        // The listener is added before setBrand, so any selection change from then on restyles the
        // tab involved.
        initTabListener()
        setBrand()
    }

    private fun setBrand() {
        navbarProperties = PBKUtils.getNavigationBarComponentProperties(pbkService)
        textTypeProperties = PBKUtils.getTextTypeComponentProperties(PBKTextType.SECONDARY, pbkService)
        colorProperties = PBKUtils.getColorComponentProperties(PBKColor.ACCENT, pbkService)

        forceStyleUpdate = true
        invalidate()
    }

    private fun initTabListener() {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                updateTabStyle(tab, true)
            }

            override fun onTabUnselected(tab: Tab) {
                updateTabStyle(tab, false)
            }

            override fun onTabReselected(tab: Tab) {
            }
        })
    }

    private fun initTabColors() {
        // Literal fallback colours are used when the properties are missing or carry no colour;
        // with no accent properties, for example, selected text gets the first literal.
        val checkedColor: Int = colorProperties?.color ?: PBKUtils.getColor("#0080B4")
        val normalColor: Int =
            textTypeProperties?.textColor ?: PBKUtils.getColor("#727272")

        setTabTextColors(normalColor, checkedColor)
    }

    private fun updateLayout() {
        for (i in 0 until tabCount) {
            // getTabAt can return null, and that index is then skipped.
            val _tab: Tab = getTabAt(i) ?: continue
            updateTabStyle(_tab, _tab.isSelected)
        }

        initTabColors()
    }

    private fun updateTabStyle(tab: Tab, selected: Boolean) {
        val tabIcon = tab.icon

        // The background is recoloured before the icon, so it still updates when an early return
        // below leaves the icon untouched.
        navbarProperties?.backgroundColor?.let { color ->
            tab.view.background =
                PBKUtils.updateDrawableColor(tab.view.background, color)
        }

        if (selected) {
            // With no selected colour the method returns and the icon keeps its previous filter;
            // mutate keeps the filter from reaching other users of the same drawable.
            val selectedTabColor = colorProperties?.color ?: return
            tabIcon?.mutate()?.colorFilter = PorterDuffColorFilter(selectedTabColor, PorterDuff.Mode.SRC_ATOP)
        } else {
            val normalTabColor = textTypeProperties?.textColor ?: return
            tabIcon?.mutate()?.colorFilter = PorterDuffColorFilter(normalTabColor, PorterDuff.Mode.SRC_ATOP)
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

    override fun onDraw(canvas: Canvas) {
        if (forceStyleUpdate) {
            forceStyleUpdate = false
            updateLayout()
        }

        super.onDraw(canvas)
    }

    /**
     * A new tab is styled as unselected straight away, without waiting for the next draw.
     */
    override fun addTab(tab: Tab) {
        super.addTab(tab)
        updateTabStyle(tab, false)
    }

    override fun addTab(tab: Tab, position: Int) {
        super.addTab(tab, position)
        updateTabStyle(tab, false)
    }

    /**
     * Here the caller's flag decides which colour the new tab's icon gets.
     */
    override fun addTab(tab: Tab, setSelected: Boolean) {
        super.addTab(tab, setSelected)
        updateTabStyle(tab, setSelected)
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        updateTabStyle(tab, setSelected)
    }
}
