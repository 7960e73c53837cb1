/*
 * Applies a branded background to a ListView and refreshes it on brand changes. The key is read
 * from XML or set through brandedBackground. setBrand resolves it with PBKUtils and the service
 * into layout properties, and updateLayout replaces the background with the drawable that
 * updateBackgroundStyle builds from them. The view listens for brand changes only while it is
 * attached to a window.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

class PBKListView: ListView, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var pbkBackground: PBKBackground? = null
    private var layoutProperties: PBKLayoutProperties? = null

    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            // Only a different key triggers setBrand; reassigning the current one does nothing.
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // Needed before init, since init calls setBrand, which passes the service to PBKUtils.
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
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKListView, 0, 0)

        // -1 is the fallback when the attribute is not set in XML.
        pbkBackground = PBKBackground.fromInteger(typedArray.getInt(R.styleable.PBKCoordinatorLayout_pbkBackground, -1))

        // Recycled after reading; the array is not touched again.
        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)

        updateLayout()
    }

    private fun updateLayout() {
        // The existing background is passed to PBKUtils along with the possibly null properties,
        // and its result becomes the new background.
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
        // Paired with the unregister in onDetachedFromWindow, so a detached view gets no
        // callbacks.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
