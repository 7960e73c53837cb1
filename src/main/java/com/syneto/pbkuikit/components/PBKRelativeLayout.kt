/*
 * Gives a RelativeLayout a branded background in one of two ways. For the FULL key it uses a solid
 * color plus an image shown in a child ImageView; for every other key it uses a drawable styled by
 * PBKUtils. The key comes from XML or brandedBackground. setBrand resolves layout properties
 * through PBKUtils and the service, and updateLayout picks the mode. The imageView field tracks
 * the child added in FULL mode so that later updates can remove it. Brand changes arrive through
 * onBrandChanged only while the view is attached.
 */
package com.syneto.pbkuikit.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.R
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.properties.PBKLayoutProperties

class PBKRelativeLayout: RelativeLayout, PBKService.BrandChangeListener {
    private val pbkService: PBKService
    private var pbkBackground: PBKBackground? = null
    private var layoutProperties: PBKLayoutProperties? = null
    /**
     * The last ImageView added in FULL mode, or null before the first FULL update.
     */
    private var imageView: ImageView? = null

    var brandedBackground: PBKBackground?
        get() = pbkBackground
        set(value) {
            // An equal key skips setBrand, so the image view is not rebuilt needlessly.
            if (pbkBackground != value) {
                pbkBackground = value
                setBrand()
            }
        }

    constructor(context: Context) : super(context) {
        // Assigned before init because setBrand, reached from init, uses the service.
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

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Unlike the other constructors, this one forwards defStyleRes to the superclass.
        // Attribute reading in init still passes 0 for both style arguments.
        pbkService = PBKService.getInstance(context)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PBKRelativeLayout, 0, 0)

        // -1 reaches fromInteger when the attribute is absent.
        pbkBackground = PBKBackground.fromInteger(typedArray.getInt(R.styleable.PBKRelativeLayout_pbkBackground, -1))

        typedArray.recycle()

        setBrand()
    }

    private fun setBrand() {
        layoutProperties = PBKUtils.getLayoutComponentProperties(pbkBackground, pbkService)

        updateLayout()
    }

    private fun updateLayout() {
        // Only FULL takes the image-child path; every other key, including null, goes through
        // updateBackgroundStyle.
        if (pbkBackground == PBKBackground.FULL) {
            // Full background: solid color plus a scaled background image as a child view
            layoutProperties?.backgroundColor?.let {
                // If there is no backgroundColor, the previous background is kept.
                setBackgroundColor(it)
            }
            // Removing the earlier image view first keeps repeated updates from stacking one image
            // child per brand change.
            imageView?.let { removeView(it) }
            imageView = ImageView(context)
            // The scale and the image come from layoutProperties and may be null. They are handed
            // to the service as they are, together with the new view.
            pbkService.getImageWithScale(imageView!!, layoutProperties?.backgroundImageScale, layoutProperties?.backgroundImage)
            // Added last; its negative elevation keeps it drawn below the children.
            addView(imageView)
        } else {
            // The image child is removed, but the field still points to it until the next FULL
            // update replaces it.
            imageView?.let { removeView(it) }
            // In FULL mode the current background was set from the solid color, and that
            // background is what gets passed to PBKUtils here.
            setBackground(
                PBKUtils.updateBackgroundStyle(
                    context,
                    background,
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
        // Attaching only registers the listener and does not re-run setBrand.
        pbkService.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService.unregisterChangeListener(this)
    }
}
