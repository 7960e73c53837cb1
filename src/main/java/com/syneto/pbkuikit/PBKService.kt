/*
 * Keeps one process-wide branding state for the UI kit and tells registered listeners whenever it
 * changes. Branding arrives either as ready JSON through setBranding, or through downloadBranding,
 * which fetches a branding descriptor from the license API, then its configuration and logo.
 * parseComponentData fills mBrandData with one map per component group, then keeps only the image
 * resources those groups reference, and, outside isolated mode, downloads each resource's bitmap
 * in its own IO coroutine. Readers use getComponentBrand and getResourceDrawable; every update
 * path ends by scheduling onBrandChanged on the main dispatcher.
 */
package com.syneto.pbkuikit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView

import androidx.collection.ArraySet
import androidx.constraintlayout.widget.ConstraintLayout

import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.pbkuikit.enums.PBKButtonType
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKImageResource

import java.io.IOException
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

const val USE_TEST_BRANDING = false

class PBKService  private constructor(context: Context) {
    companion object {
        /**
         * Appended to the flavor's base URL; the branding endpoints are then added to it as
         * further path segments.
         */
        private const val  LIC_API = "/license/v2/"

        const val BRANDING_STATUS_BAR_GROUP_ID = "status_bar"
        const val BRANDING_COLOR_GROUP_ID = "colors"
        const val BRANDING_LAYOUT_GROUP_ID = "background"
        const val BRANDING_NAVIGATION_BAR_GROUP_ID = "navigation_bar"
        const val BRANDING_PRIMARY_BUTTON_GROUP_ID = "primary_button"
        const val BRANDING_SECONDARY_BUTTON_GROUP_ID = "secondary_button"
        const val BRANDING_PRIMARY_LABEL_GROUP_ID = "primary_label"
        const val BRANDING_SECONDARY_LABEL_GROUP_ID = "secondary_label"
        const val BRANDING_TERTIARY_LABEL_GROUP_ID = "tertiary_label"

        private const val BRANDING_PDF_BRANDED_TAG = "pdf_branded"

        /**
         * The resources group is a JSON array of objects with id and url; components refer to an
         * entry by an object holding its resource_id.
         */
        private const val BRANDING_RESOURCE_GROUP_ID = "resources"
        private const val BRANDING_RESOURCE_ID_TAG = "id"
        private const val BRANDING_RESOURCE_URL_TAG = "url"
        private const val BRANDING_RESOURCE_REFERENCE_TAG = "resource_id"

        /**
         * Volatile, so the double-checked locking in getInstance sees a fully built instance.
         */
        @Volatile
        private var sharedInstance: PBKService? = null

        @JvmStatic
        fun getInstance(context: Context): PBKService {
            return sharedInstance ?: synchronized(this) {
                // The application context of the first caller is kept for the process lifetime, so
                // no Activity is retained; later calls ignore their context argument.
                sharedInstance ?: PBKService(context.applicationContext)
                    .also { sharedInstance = it }
            }
        }
    }

    /**
     * onBrandChanged is a suspend function, run in a coroutine on the main dispatcher.
     */
    interface BrandChangeListener {
        suspend fun onBrandChanged()
    }

    /**
     * Wraps a resource id so that it can be told apart from plain style values in the component
     * maps.
     */
    private data class ResourceReference(val resourceID: String)

    /**
     * Maps a component group id to its keys, each holding a raw JSON value or a ResourceReference.
     */
    private val mBrandData: HashMap<String, HashMap<String, Any>> = HashMap()
    /**
     * resetBranding leaves this map as it is, so an entry stays until a later parse stores the
     * same id again.
     */
    private val mResources: HashMap<String, PBKImageResource> = HashMap()
    private val brandChangeListeners: ArraySet<BrandChangeListener> = ArraySet()


    val context: Context
    internal var mLegacyAppLogo:Drawable? = null
        private set
    private var mBrandingID:String? = null
    /**
     * Set only by parseCompatComponentData; resetBranding does not clear it.
     */
    private var pdfBranded:Boolean = false

    /**
     * The id is exposed only while the last downloaded descriptor had pdf_branded set to true.
     */
    val brandingID:String?
        get() {
            return if (pdfBranded) {
                mBrandingID
            } else {
                null
            }
        }

    init {
        this.context = context
    }

    /**
     * Runs parseComponentData in isolated mode, so no resource bitmaps are downloaded. The logo is
     * kept only when both the JSON and the bitmap are non-null; null JSON leaves branding cleared,
     * and listeners are still notified.
     */
    fun setBranding(jsonData: JSONObject?, bitmap: Bitmap?) {
        resetBranding()

        if(parseComponentData(jsonData, true) && bitmap != null) {
            mLegacyAppLogo = BitmapDrawable(context.resources, bitmap)
        }

        notifyChangeListeners()
    }

    /**
     * The reset runs inside the IO coroutine, so until it starts, readers still see the previous
     * branding.
     */
    fun downloadBranding(productID: String?, completionHandler: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            resetBranding()

            val baseUrl = URL(PiceaFlavorUtils.getBaseUrl() + LIC_API)

            try {
                // A failed or empty descriptor download skips parsing, leaving the branding reset.
                fetchBrandingJSON(productID, baseUrl)?.let {
                    parseCompatComponentData(baseUrl, it)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            notifyChangeListeners()

            // Runs on the IO thread, and may run before the listeners, whose calls were only
            // scheduled on the main dispatcher.
            completionHandler()
        }
    }

    fun resetBrandingData() {
        resetBranding()
        notifyChangeListeners()
    }

    private fun resetBranding() {
        mBrandData.clear()
        mLegacyAppLogo = null
        mBrandingID = null
    }

    private suspend fun fetchBrandingJSON(productID: String?, baseUrl: URL): JSONObject? {
        // Produces the base URL followed by the get_branding path segment and the query
        // target=mobile&product_id=<id>, with the value encoded by Uri.Builder.
        val brandingUrl =
            Uri.parse(baseUrl.toString()).buildUpon().appendPath("get_branding")
                .appendQueryParameter("target", "mobile")
                .appendQueryParameter("product_id", productID).build().toString()

        return PBKUtils.downloadJSON(brandingUrl, context)
    }

    internal fun registerChangeListener(listener: BrandChangeListener) {
        // Changes are made under the instance lock; ArraySet ignores a listener that is already
        // registered.
        synchronized(this) { brandChangeListeners.add(listener) }
    }

    internal fun unregisterChangeListener(listener: BrandChangeListener) {
        synchronized(this) { brandChangeListeners.remove(listener) }
    }

    private fun notifyChangeListeners() {
       // Every call starts a new main-thread coroutine that calls each listener in turn, so a
       // listener that suspends delays the ones after it.
       CoroutineScope(Dispatchers.Main).launch { brandChangeListeners.forEach {
           it.onBrandChanged()
        }  }
    }

    internal fun getComponentBrand(componentID: String?): Map<String, Any> {
        // An unknown or null id gives an empty map, never null.
        return mBrandData[componentID] ?: hashMapOf()
    }

    /**
     * Must run after the component parsers, since it keeps only ids they referenced: with a layout
     * image referencing bg1 and an array listing bg1 and bg2, only bg1 is stored.
     */
    private fun parseResourceData(json: JSONObject) {
        json.optJSONArray(BRANDING_RESOURCE_GROUP_ID)?.let { gradientArray ->
            val referencedResources = getReferencedResources()
            for (index in 0 until gradientArray.length()) {
                val gradientObject = gradientArray.optJSONObject(index)
                if (gradientObject != null) {
                    val resourceID = gradientObject.optString(BRANDING_RESOURCE_ID_TAG)
                    val resourceUrl = gradientObject.optString(BRANDING_RESOURCE_URL_TAG)

                    // optString gives an empty string for a missing key, so entries lacking an id
                    // or a url are dropped.
                    if (resourceID.isNotEmpty() && resourceUrl.isNotEmpty() && referencedResources.contains(resourceID)) {
                        mResources[resourceID] = PBKImageResource(resourceID, resourceUrl)
                    }
                }
            }
        }
    }

    /**
     * Collects the id of every ResourceReference stored in any group except the resources group.
     */
    private fun getReferencedResources(): Set<String> {
        val referencedResources = ArraySet<String>()

        mBrandData.forEach { brandGroup ->
            if (brandGroup.key != BRANDING_RESOURCE_GROUP_ID) {
                brandGroup.value.values.forEach { brandItem ->
                    if (brandItem is ResourceReference) {
                        referencedResources.add(brandItem.resourceID)
                    }
                }
            }
        }

        return referencedResources
    }

    internal fun getResourceDrawable(
        resourceContainer: Map<String, Any>,
        resourceKey: String
    ): Drawable? {
        // Returns a drawable only when the key holds a ResourceReference whose bitmap has been
        // set; before that download finishes, it returns null.
        val resourceReference = resourceContainer[resourceKey]

        if(resourceReference is ResourceReference)
        {
            mResources[resourceReference.resourceID]?.resource?.let {
                return BitmapDrawable(context.resources, it)
            }
        }

        return null
    }

    /**
     * Legacy status_bar values are stored in the navigation_bar group; parseComponentData runs the
     * navigation bar parser afterwards, so that group's own values replace any shared keys.
     */
    private fun parseLegacyStatusBarComponentData(json: JSONObject) {
        json.optJSONObject(BRANDING_STATUS_BAR_GROUP_ID)?.let { data ->
            val componentData: HashMap<String, Any> = HashMap()

            listOf("background_color", "content_color", "light_content").forEach {
                data.opt(it)?.let { brand -> componentData[it] = brand }
            }

            trySetComponentData(componentData, BRANDING_NAVIGATION_BAR_GROUP_ID)
        }
    }

    private fun parseLayoutComponentData(json: JSONObject) {
        json.optJSONObject(BRANDING_LAYOUT_GROUP_ID)?.let { data ->
            val componentData: HashMap<String, Any> = HashMap()

            // opt returns null for a missing key, so only keys present in the JSON are copied.
            listOf("color").forEach { data.opt(it)?.let { brand -> componentData[it] = brand } }
            mapToResourceReference(componentData, data, "image")

            try {
                // getInt throws when scaling_type is missing or not numeric, and -1 is stored
                // instead; getImageWithScale acts on 1, 2 or 3 only.
                componentData["scale_type"] = data.getInt("scaling_type")
            }
            catch (ex: Exception) {
                componentData["scale_type"] = -1
            }

            trySetComponentData(componentData, BRANDING_LAYOUT_GROUP_ID)
        }
    }

    private fun parseColorComponentData(json: JSONObject) {
        json.optJSONObject(BRANDING_COLOR_GROUP_ID)?.let { data ->
            val componentData: HashMap<String, Any> = HashMap()

            listOf("accent", "success", "fail", "skip", "warning", "cancel").forEach {
                data.opt(it)?.let { brand -> componentData[it] = brand }
            }

            trySetComponentData(componentData, BRANDING_COLOR_GROUP_ID)
        }
    }

    private fun parseNavigationBarComponentData(json: JSONObject) {
        json.optJSONObject(BRANDING_NAVIGATION_BAR_GROUP_ID)?.let { data ->
            val componentData: HashMap<String, Any> = HashMap()

            listOf("background_color", "content_color", "light_content").forEach {
                data.opt(it)?.let { brand -> componentData[it] = brand }
            }

            mapToResourceReference(componentData, data, "logo")

            trySetComponentData(componentData, BRANDING_NAVIGATION_BAR_GROUP_ID)

        }
    }

    private fun parseButtonTypeComponentData(json: JSONObject) {
        // Each button type reads its own group; a group absent from the JSON leaves any earlier
        // data for that type unchanged.
        for (buttonType in PBKButtonType.entries) {
            val groupId = mapButtonTypeToGroupId(buttonType)
            json.optJSONObject(groupId)?.let { data ->
                val componentData = hashMapOf<String, Any>()

                listOf("text_color", "background_color", "border_color").forEach {
                    data.opt(it)?.let { brand -> componentData[it] = brand }
                }

                trySetComponentData(componentData, groupId)
            }
        }
    }

    private fun parseTextTypeComponentData(json: JSONObject) {
        for (textType in PBKTextType.entries) {
            val groupId = mapTextTypeToGroupId(textType)
            json.optJSONObject(groupId)?.let { data ->
                val componentData = hashMapOf<String, Any>()

                listOf("color").forEach {
                    data.opt(it)?.let { brand -> componentData[it] = brand }
                }

                trySetComponentData(componentData, groupId)
            }
        }
    }

    /**
     * The when is exhaustive, so a new enum entry does not compile until it is given a group id.
     */
    private fun mapButtonTypeToGroupId(buttonType: PBKButtonType): String {
        return when (buttonType) {
            PBKButtonType.PRIMARY -> BRANDING_PRIMARY_BUTTON_GROUP_ID
            PBKButtonType.SECONDARY -> BRANDING_SECONDARY_BUTTON_GROUP_ID
        }
    }

    private fun mapTextTypeToGroupId(textType: PBKTextType): String {
        return when (textType) {
            PBKTextType.PRIMARY -> BRANDING_PRIMARY_LABEL_GROUP_ID
            PBKTextType.SECONDARY -> BRANDING_SECONDARY_LABEL_GROUP_ID
            PBKTextType.TERTIARY -> BRANDING_TERTIARY_LABEL_GROUP_ID
        }
    }

    private fun mapToResourceReference(
        componentData: HashMap<String, Any>,
        data: JSONObject,
        key: String
    ) {
        data.optJSONObject(key)?.let { image ->
            val resourceRef = image.optString(BRANDING_RESOURCE_REFERENCE_TAG)

            // Only a nested object with a non-empty resource_id becomes a reference; any other
            // value under the key is not stored.
            if (!resourceRef.isNullOrEmpty()) {
                componentData[key] = ResourceReference(resourceRef)
            }
        }
    }

    /**
     * Merges into the existing group map, so later parsers add keys or replace them; empty data
     * creates no group.
     */
    private fun trySetComponentData(componentData: HashMap<String, Any>, componentID: String) {
        if (componentData.isNotEmpty()) {
            val dataDictionary = mBrandData[componentID] ?: hashMapOf()
            componentData.forEach {
                dataDictionary[it.key] = it.value
            }

            mBrandData[componentID] = dataDictionary
        }
    }

    /**
     * Returns true whenever the JSON is non-null, even if no group matched. Resource parsing comes
     * last because it depends on the references stored by the earlier parsers.
     */
    internal fun parseComponentData(json: JSONObject?, isolatedEnvironment: Boolean = false): Boolean {
        json?.let {
            parseLayoutComponentData(it)
            parseColorComponentData(it)
            parseLegacyStatusBarComponentData(it)
            parseNavigationBarComponentData(it)
            parseButtonTypeComponentData(it)
            parseTextTypeComponentData(it)
            parseResourceData(it)

            if (!isolatedEnvironment) {
                fetchResources()
            }
            return true
        }

        return false
    }

    private suspend fun parseCompatComponentData(baseUrl: URL, json: JSONObject) {
        // optString with a default gives an empty string when the key is missing, which skips the
        // config download below.
        val brandingID = json.optString("branding_id", "")
        val brandingLogoUrl = json.optString("logo_url", "")

        pdfBranded = json.optBoolean(BRANDING_PDF_BRANDED_TAG, false)

        if(brandingID.isNotEmpty())
        {
            val configUrl =
                Uri.parse(baseUrl.toString()).buildUpon().appendPath("get_branding_conf")
                    .appendQueryParameter("branding_id", brandingID).build().toString()

            val brandingConfigJSON = PBKUtils.downloadJSON(configUrl, context)
            brandingConfigJSON?.let {
                val brandingConfig = it.optJSONObject("picea_one_branding")
                // A missing nested branding object passes null, which parseComponentData rejects,
                // so nothing is added. This call is not isolated, so referenced bitmaps are
                // downloaded.
                parseComponentData(brandingConfig)
            }
        }

        if ( brandingLogoUrl.isNotEmpty()) {
            val brandingLogo = PBKUtils.downloadBitmap(brandingLogoUrl, context)
            if(brandingLogo != null) {
                mLegacyAppLogo = BitmapDrawable(context.resources, brandingLogo)
            }
        }

        // Set last, and set even when the id is empty.
        mBrandingID = brandingID
    }

    fun initResource(resourceID: String, resourceBitmap: Bitmap) {
        // An id that is not already known is ignored, but listeners are still notified.
        mResources[resourceID]?.let { it.resource = resourceBitmap }
        notifyChangeListeners()
    }

    /**
     * Starts one IO coroutine per resource, each notifying listeners when it finishes, so three
     * resources produce three notifications in completion order.
     */
    private fun fetchResources() {
        mResources.forEach { (_, resource) ->
            CoroutineScope(Dispatchers.IO).launch {
                val resourceBitmap = PBKUtils.downloadBitmap(resource.url, context)
                resource.resource = resourceBitmap
                notifyChangeListeners()
            }
        }
    }

    /**
     * Parses in non-isolated mode, so the referenced resources are also downloaded.
     */
    @Throws(JSONException::class)
    private fun loadTestBrand(resourceID: Int) {
        val inputStream = context.resources.openRawResource(resourceID)

        val jsonString = inputStream.bufferedReader().use { it.readText() }
        parseComponentData(JSONObject(jsonString))
    }

    fun getImageWithScale(imageBackground: ImageView?, backgroundScale: Int?, backgroundImage:Drawable?): ImageView {
        // A null ImageView makes the non-null assertion throw.
        var img = imageBackground!!

        // Set the drawable as ImageView content
        img.setImageDrawable(backgroundImage)
        // A negative elevation draws the image beneath sibling views that keep the default
        // elevation.
        img.elevation = -2f

        // Ändra ScaleType och storlek beroende på skalningstyp.
        img.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        // Scale 1 crops to fill the parent; scale 2 stretches over twice the screen width, for
        // example 2160 pixels on a 1080-pixel screen; scale 3 stretches to the parent. Any other
        // value, including the -1 fallback, keeps the existing scale type with match-parent size.
        if (backgroundScale == 1) {
            // Endast klistra in bilden
            img.scaleType = ImageView.ScaleType.CENTER_CROP
        } else if (backgroundScale == 2) {
            // Sträckta
            // scaleType = fitXY
            // bredden = pekskärm * 2
            img.scaleType = ImageView.ScaleType.FIT_XY
            img.layoutParams = ConstraintLayout.LayoutParams(
                ScreenWidth * 2, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        } else if (backgroundScale == 3) {
            // scaleTypen är fitXY
            img.scaleType = ImageView.ScaleType.FIT_XY
        }
        return img
    }

    /**
     * Since API 30 it is the current window's width minus the left and right system bar insets, so
     * 1080 bounds with a 126-pixel right inset give 954; earlier versions return the display width
     * with no insets removed.
     */
    val ScreenWidth: Int
        get() {

            // Bredd pekskärm
            var width: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The window manager is read from the kept application context, not an Activity.
                val windowMetrics = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getCurrentWindowMetrics()
                width = windowMetrics.getBounds()
                    .width()
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                width -= insets.left
                width -= insets.right
            } else {
                val displayMetrics = DisplayMetrics()
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getMetrics(displayMetrics)
                width = displayMetrics.widthPixels
            }
            return width
        }
}
