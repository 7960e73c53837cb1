/*
 * Brands a CoordinatorLayout from data held by the shared PBKService, using a background kind read
 * from XML or set through brandedBackground. Construction, a changed brandedBackground and each
 * brand-change callback all call setBrand, which fetches layout properties for the current kind
 * and passes them to updateLayout. The FULL kind paints a colour and adds an ImageView child that
 * the service fills; any other kind swaps the background drawable instead. Brand callbacks arrive
 * only while the view is attached to a window.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

class PBKCoordinatorLayout : CoordinatorLayout, PBKService.BrandChangeListener {

    private val pbkService: PBKService
    private var pbkBackground: PBKBackground? = null
    private var layoutProperties: PBKLayoutProperties? = null
    private var imageView: ImageView? = null

    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            // Setting the value already held is a no-op, so no property lookup or restyle happens.
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // Every constructor assigns the service before init, since init ends in setBrand, which
        // reads the service.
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
        // Both default-style arguments are 0, so only attrs and the theme are read; a missing
        // pbkBackground attribute gives -1.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKCoordinatorLayout, 0, 0)
        pbkBackground = PBKBackground.fromInteger(
            typedArray.getInt(R.styleable.PBKCoordinatorLayout_pbkBackground, -1)
        )

        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        if (pbkBackground == PBKBackground.FULL) {
            // A null colour leaves the current background in place.
            if (layoutProperties?.backgroundColor != null) {
                setBackgroundColor(layoutProperties?.backgroundColor as Int)
            }

            // A new image view replaces the previous one on every FULL restyle; the field keeps
            // only the latest one.
            if (imageView != null) {
                removeView(imageView)
            }
            imageView = ImageView(context)
            pbkService.getImageWithScale(
                imageView as ImageView,
                layoutProperties?.backgroundImageScale,
                layoutProperties?.backgroundImage
            )
            addView(imageView)
        } else {
            // Drops the child added by an earlier FULL restyle, so only the drawable background
            // remains.
            if (imageView != null) {
                removeView(imageView)
            }

            setBackground(
                PBKUtils.updateBackgroundStyle(
                    context,
                    this.background,
                    layoutProperties
                )
            )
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
