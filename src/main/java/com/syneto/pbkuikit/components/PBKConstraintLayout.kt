/*
 * Layout that either fills itself with a brand background color plus a brand image, or restyles
 * its existing background, depending on whether pbkBackground is FULL. The mode comes from XML or
 * from brandedBackground, whose setter re-brands only on change. setBrand asks the service for
 * layout properties and updateLayout applies them, and onBrandChanged repeats this while the view
 * is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

class PBKConstraintLayout : ConstraintLayout, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    /**
     * Image added in FULL mode, kept so later calls can remove it again.
     */
    private var imageView: ImageView? = null
    private var layoutProperties: PBKLayoutProperties? = null

    private var pbkBackground: PBKBackground? = null

    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            if (value != pbkBackground) {
                pbkBackground = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        this.pbkService = PBKService.getInstance(context)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        this.pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.PBKConstraintLayout, 0, 0)
        pbkBackground = PBKBackground.fromInteger(
            typedArray.getInt(
                R.styleable.PBKConstraintLayout_pbkBackground, -1
            )
        )
        typedArray.recycle()
        setBrand()
    }

    private fun setBrand() {
        this.layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)
        updateLayout()
    }

    private fun updateLayout() {
        // Only FULL builds the image view; any other value, including null, goes to the
        // background-style branch.
        if (this.pbkBackground == PBKBackground.FULL) {
            layoutProperties?.backgroundColor?.let {
                setBackgroundColor(it)
            }
            // drop the image view of a previous brand before adding a new one
            imageView?.let { imageView ->
                removeView(imageView)
            }
            // A new ImageView is made on every FULL re-brand, and the service fills it from the
            // image and scale in layoutProperties, either of which may be null.
            imageView = ImageView(context)
            pbkService.getImageWithScale(
                imageView,
                layoutProperties?.backgroundImageScale,
                layoutProperties?.backgroundImage)
            // It is added as the last child, after whatever children the layout already holds.
            addView(imageView)
        } else {
            imageView?.let { imageView ->
                removeView(imageView)
            }
            // Outside FULL the image view is removed and PBKUtils rebuilds the background from the
            // current background and layoutProperties.
            background = PBKUtils.updateBackgroundStyle(context, background, layoutProperties)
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
