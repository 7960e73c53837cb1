/*
 * Brands a FrameLayout, open for subclassing, from data held by the shared PBKService according to
 * a background kind taken from XML or brandedBackground. setBrand fetches layout properties for
 * the current kind and updateLayout applies them. This runs at construction, after
 * brandedBackground changes and on brand callbacks while attached. The FULL kind sets a colour and
 * adds an ImageView child that the service fills; other kinds restyle the background drawable.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

open class PBKFrameLayout : FrameLayout, PBKService.BrandChangeListener {

    private val pbkService: PBKService
    private var pbkBackground: PBKBackground? = null
    private var layoutProperties: PBKLayoutProperties? = null
    private var imageView: ImageView? = null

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

    /**
     * The four-argument form still reads attributes with default styles of 0, so defStyleAttr and
     * defStyleRes reach only the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        // Every constructor assigns the service before init, since the setBrand call in init reads
        // it.
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKFrameLayout, 0, 0)
        pbkBackground = PBKBackground.fromInteger(
            typedArray.getInt(R.styleable.PBKFrameLayout_pbkBackground, -1)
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
            if (layoutProperties?.backgroundColor != null) {
                setBackgroundColor(layoutProperties?.backgroundColor as Int)
            }

            // Each FULL restyle replaces any previous image view with a fresh one kept in the
            // field.
            if (imageView != null) {
                removeView(imageView)
            }
            imageView = ImageView(context)
            pbkService.getImageWithScale(
                imageView as ImageView,
                layoutProperties?.backgroundImageScale,
                layoutProperties?.backgroundImage
            )
            // addView appends, so in a FrameLayout the image is drawn above children added
            // earlier.
            addView(imageView)
        } else {
            // Removes the child left by an earlier FULL restyle before the drawable background is
            // applied.
            if (imageView != null) {
                removeView(imageView)
            }

            // PBKUtils receives the current drawable along with the properties, and what it
            // returns becomes the background.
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
