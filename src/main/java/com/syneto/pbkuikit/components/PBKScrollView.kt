/*
 * A ScrollView whose background follows the brand kept by PBKService. The background choice is
 * read from XML or set through brandedBackground, and each change goes through setBrand, as does
 * each brand-change callback from the service. setBrand fetches layout properties for that choice
 * and then rewrites the background drawable. Brand callbacks arrive only while the view is
 * attached, since it registers on attach and unregisters on detach.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

class PBKScrollView : ScrollView, PBKService.BrandChangeListener {
    private val pbkService: PBKService

    private var pbkBackground: PBKBackground?
    private var layoutProperties: PBKLayoutProperties? = null

    /**
     * Assigning the value already held does nothing; any other value refetches the layout
     * properties and repaints the background at once.
     */
    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        pbkService = PBKService.getInstance(context)
        pbkBackground = null
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pbkService = PBKService.getInstance(context)
        pbkBackground = null
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pbkService = PBKService.getInstance(context)
        pbkBackground = null
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        pbkService = PBKService.getInstance(context)
        pbkBackground = null
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Only attrs and the theme are read, because 0 is passed for defStyleAttr and defStyleRes,
        // so a style given to a constructor is not consulted here. An absent attribute reads as
        // -1, and fromInteger decides what that becomes.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKScrollView, 0, 0)
        pbkBackground = PBKBackground.fromInteger(
            typedArray.getInt(
                R.styleable.PBKScrollView_pbkBackground,
                -1
            )
        )
        typedArray.recycle()
        setBrand()
    }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // The current background is handed in and the returned drawable replaces it, so each
        // update starts from whatever background the view has at that moment.
        background = PBKUtils.updateBackgroundStyle(context, background, layoutProperties)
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
