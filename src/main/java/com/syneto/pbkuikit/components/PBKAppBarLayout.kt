/*
 * Tints the app bar's background with the brand's navigation-bar background color when it is
 * created and again on each brand change, and listens for changes only while attached to a window.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.appbar.AppBarLayout
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties

class PBKAppBarLayout : AppBarLayout, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var navbarProperties: PBKNavigationBarProperties? = null

    constructor(context: Context) : super(context) {
        this.pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // pbkService is assigned before init because setBrand reads it while the view is still
        // being constructed.
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    /**
     * attrs is accepted but not read; all styling comes from the service.
     */
    private fun init(attrs: AttributeSet?) {
        setBrand()
    }

    private fun setBrand() {
        this.navbarProperties = PBKUtils.getNavigationBarComponentProperties(pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // A null color keeps the current background; otherwise the drawable returned by PBKUtils
        // replaces it.
        navbarProperties?.backgroundColor?.let { backgroundColor ->
            background = PBKUtils.updateDrawableColor(background, backgroundColor)
        }
    }

    override suspend fun onBrandChanged() {
        setBrand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.pbkService.unregisterChangeListener(this)
    }
}
