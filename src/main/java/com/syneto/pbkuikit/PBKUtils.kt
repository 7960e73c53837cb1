package com.syneto.pbkuikit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.pbkuikit.enums.PBKBackground
import com.syneto.pbkuikit.enums.PBKButtonType
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.pbkuikit.properties.PBKButtonTypeProperties
import com.syneto.pbkuikit.properties.PBKColorProperties
import com.syneto.pbkuikit.properties.PBKLayoutProperties
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties
import com.syneto.pbkuikit.properties.PBKTextTypeProperties

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

import org.json.JSONObject

/**
 * Internal utility object for PBKit internal operations
 * @hide
 */
internal object PBKUtils {

    /**
     * Tag of this class
     */
    private const val CLASS_NAME = "PBKUtils"

    /**
     * Returns the file with the given name from the files directory
     * @param context to get the path to files directory
     * @param assetName name of the file to get
     * @return the file
     */
    private fun getAsFile(context: Context, assetName: String): File {
        // Files are resolved in app-private storage, not in the APK assets.
        return File(context.filesDir, assetName)
    }

    /**
     * Loads the file with the given name from the files directory as a Drawable
     * @param context to get the path to files directory
     * @param fileName name of the file to get
     * @return the file as Drawable
     */
    fun getAsDrawable(context: Context, fileName: String): Drawable? {
        // Returns null if the file is missing or cannot be decoded.
        return Drawable.createFromPath(getAsFile(context, fileName).path)
    }

    private fun getScaleType(scaleTypeValue: Any?): Int {
        // Non-integer values, including a missing key, map to -1, which matches the default used
        // when no scale type applies.
        return if (scaleTypeValue is Int) {
            scaleTypeValue
        } else {
            -1
        }
    }

    /**
     * Unzips a zip archive
     * @param zipFile zip archive
     * @param targetDirectory location where we want to unzip it
     */
    @Throws(IOException::class)
    fun unzip(zipFile: File, targetDirectory: File) {
        // Create an InputStream to read the zip file
        ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zipStream ->
            val buffer = ByteArray(8192)
            // Entries are read in archive order. A later entry with the same name overwrites the
            // file written by an earlier one.
            while (true) {
                val entry = zipStream.nextEntry ?: break
                // Get the location where we want to unzip the file
                val targetFile = File(targetDirectory, entry.name)
                // Reject entries that would resolve outside of the target directory
                val targetPath = targetDirectory.canonicalPath
                val entryPath = targetFile.canonicalPath
                // Comparing canonical paths rejects entry names such as "../x" or absolute paths
                // that would land outside the target. The separator suffix stops a sibling like
                // "/data/out2" from passing as a child of "/data/out". An entry resolving to the
                // target itself is allowed.
                if (entryPath != targetPath && !entryPath.startsWith(targetPath + File.separator)) {
                    throw IOException("Entry outside of the target directory: ${entry.name}")
                }
                // Create the directory where we want to unzip our file
                val dirToCreate = if (entry.isDirectory) {
                    targetFile
                } else {
                    targetFile.parentFile
                }
                // mkdirs can return false if the directory already exists, so isDirectory is
                // checked first to avoid a false failure.
                if (dirToCreate != null && !dirToCreate.isDirectory && !dirToCreate.mkdirs()) {
                    throw FileNotFoundException("Failed to ensure directory: ${dirToCreate.absolutePath}")
                }
                if (!entry.isDirectory) {
                    // unzip the file
                    FileOutputStream(targetFile).use { unzipFileOutput ->
                        while (true) {
                            // read returns -1 at the end of the current entry, not of the archive,
                            // so this loop writes one file at a time.
                            val count = zipStream.read(buffer)
                            if (count == -1) {
                                break
                            }
                            unzipFileOutput.write(buffer, 0, count)
                        }
                    }
                }
            }
        }
    }

    /**
     * Download the Json file from the service
     * @param url url of the json file
     * @param context the context of the app
     * @return JSONObject or null when something went wrong
     */
    suspend fun downloadJSON(url: String?, context: Context?): JSONObject? {
        val generalRepository = NetworkUtils.getGeneralRepository(context)
        // Any failure in the result is turned into null rather than thrown.
        return generalRepository.getUrlContent(url).getOrNull()
    }

    /**
     * Download a bitmap
     * @param url url of the image
     * @param context the context of the app
     * @return Bitmap or null if something went wrong
     */
    suspend fun downloadBitmap(url: String?, context: Context?): Bitmap? {
        val generalRepository = NetworkUtils.getGeneralRepository(context)
        return generalRepository.downloadBitmap(url)
    }

    /**
     * Converts a hexadecimal color into the Color type
     * @param hexString string representation of the hex value of the color
     * @return Color
     */
    @JvmStatic
    fun getColor(hexString: String): Int {
        val cleanedHex = hexString.replace("#", "")
        return when (cleanedHex.length) {
            3 -> {
                val hexR = cleanedHex[0].toString().toInt(16)
                val hexG = cleanedHex[1].toString().toInt(16)
                val hexB = cleanedHex[2].toString().toInt(16)
                // Each shorthand digit is widened to a full byte by multiplying by 17, so "F"
                // becomes 0xFF and "8" becomes 0x88; "#0AF" gives 0xFF00AAFF. The alpha is always
                // forced to opaque.
                Color.BLACK or ((hexR * 17 and 0xFF) shl 16) or ((hexG * 17 and 0xFF) shl 8) or (hexB * 17 and 0xFF)
            }

            in 1..6 -> {
                // Strings of 1 to 6 digits (other than 3) are read as RGB with opaque alpha, so
                // "33C5FF" gives 0xFF33C5FF and "FF" gives 0xFF0000FF.
                Color.BLACK or cleanedHex.toInt(16)
            }

            else -> {
                // Longer strings are read as ARGB, so "00000000" is fully transparent. An empty
                // string, a non-hex digit, or a value above 0xFFFFFFFF makes the parse throw
                // NumberFormatException. The digits are parsed unsigned, so "FF000000" gives
                // opaque black.
                cleanedHex.toUInt(16).toInt()
            }
        }
    }

    /**
     * Converts a color value into the Color type
     * @param colorValue color value
     * @param defaultColorHex default hexadecimal color
     * @return Color
     */
    private fun getColor(colorValue: Any?, defaultColorHex: String): Int {
        // A value of the wrong type falls back to the default, but a malformed string is still
        // parsed and can throw.
        return if (colorValue is String) {
            getColor(colorValue)
        } else {
            getColor(defaultColorHex)
        }
    }

    /**
     * @return color properties for the given type
     * @param colorType defines the color type
     * @param pbkService service to access the configuration content
     * @return [PBKColorProperties] or null if the [PBKColor] type is invalid
     */
    internal fun getColorComponentProperties(
        colorType: PBKColor?,
        pbkService: PBKService
    ): PBKColorProperties? {
        val colorBrand = pbkService.getComponentBrand("colors")
        val color = when (colorType) {
            PBKColor.ACCENT -> getColor(colorBrand["accent"], "#0080B4")
            PBKColor.SUCCESS -> getColor(colorBrand["success"], "#5DCA42")
            PBKColor.FAIL -> getColor(colorBrand["fail"], "#F44D30")
            PBKColor.SKIP -> getColor(colorBrand["skip"], "#999999")
            PBKColor.WARNING -> getColor(colorBrand["warning"], "#FF9600")
            // CANCEL falls back to the same default as WARNING.
            PBKColor.CANCEL -> getColor(colorBrand["cancel"], "#FF9600")
            else -> return null
        }
        return PBKColorProperties(color)
    }

    /**
     * @return text type properties for the given type
     * @param textType defines the text type
     * @param pbkService service to access the configuration content
     * @return [PBKTextTypeProperties] or null if the [PBKTextType] type is invalid
     */
    internal fun getTextTypeComponentProperties(
        textType: PBKTextType?,
        pbkService: PBKService
    ): PBKTextTypeProperties? {
        val color = when (textType) {
            PBKTextType.PRIMARY -> {
                val primaryLabelDict = pbkService.getComponentBrand("primary_label")
                getColor(primaryLabelDict["color"], "#212121")
            }

            PBKTextType.SECONDARY -> {
                val secondaryLabelDict = pbkService.getComponentBrand("secondary_label")
                getColor(secondaryLabelDict["color"], "#727272")
            }

            PBKTextType.TERTIARY -> {
                val tertiaryLabelDict = pbkService.getComponentBrand("tertiary_label")
                getColor(tertiaryLabelDict["color"], "#0080B4")
            }

            else -> return null
        }
        return PBKTextTypeProperties(color)
    }

    /**
     * @return button type properties for the given type
     * @param buttonType defines the button type
     * @param pbkService service to access the configuration content
     * @return [PBKButtonTypeProperties] or null if the [PBKButtonType] type is invalid
     */
    internal fun getButtonTypeComponentProperties(
        buttonType: PBKButtonType?,
        pbkService: PBKService
    ): PBKButtonTypeProperties? {
        val textColor: Int
        val backgroundColor: Int
        val borderColor: Int
        when (buttonType) {
            PBKButtonType.PRIMARY -> {
                val primaryButtonBrand = pbkService.getComponentBrand("primary_button")
                textColor = getColor(primaryButtonBrand["text_color"], "#FFFFFF")
                backgroundColor = getColor(primaryButtonBrand["background_color"], "#33C5FF")
                // The default border is fully transparent, so primary buttons show no border
                // unless the brand sets one.
                borderColor = getColor(primaryButtonBrand["border_color"], "#00000000")
            }

            PBKButtonType.SECONDARY -> {
                val secondaryButtonBrand = pbkService.getComponentBrand("secondary_button")
                textColor = getColor(secondaryButtonBrand["text_color"], "#212121")
                backgroundColor = getColor(secondaryButtonBrand["background_color"], "#FFFFFF")
                borderColor = getColor(secondaryButtonBrand["border_color"], "#212121")
            }

            else -> return null
        }
        return PBKButtonTypeProperties(textColor, backgroundColor, borderColor)
    }

    /**
     * @return navigation bar properties
     * @param pbkService service to access the configuration content
     * @return [PBKNavigationBarProperties]
     */
    internal fun getNavigationBarComponentProperties(pbkService: PBKService): PBKNavigationBarProperties {
        val navigationBarBrand = pbkService.getComponentBrand("navigation_bar")
        val backgroundColor = getColor(navigationBarBrand["background_color"], "#F7F7F7")
        val contentColor = getColor(navigationBarBrand["content_color"], "#212121")
        // A missing or non-boolean value stays null instead of defaulting to false.
        val lightContent = navigationBarBrand["light_content"] as? Boolean
        val logo = pbkService.getResourceDrawable(navigationBarBrand, "logo")

        return PBKNavigationBarProperties(
            backgroundColor,
            contentColor,
            lightContent,
            logo
        )
    }

    /**
     * @return layout properties for the given background type
     * @param backgroundType defines the background type
     * @param pbkService service to access the configuration content
     * @return [PBKLayoutProperties] or null if the [PBKBackground] type is invalid
     */
    internal fun getLayoutComponentProperties(
        backgroundType: PBKBackground?,
        pbkService: PBKService
    ): PBKLayoutProperties? {
        val backgroundColor: Int
        var backgroundImage: Drawable? = null
        // Only FULL reads an image and a scale type; COLOR_ONLY keeps a null image and -1.
        var backgroundScaleTypeValue: Int = -1

        when (backgroundType) {
            PBKBackground.FULL -> {
                val backgroundBrand = pbkService.getComponentBrand("background")
                backgroundColor = getColor(backgroundBrand["color"], "#FFFFFF")
                backgroundImage = pbkService.getResourceDrawable(backgroundBrand, "image")
                backgroundScaleTypeValue = getScaleType(backgroundBrand["scale_type"])
            }

            PBKBackground.COLOR_ONLY -> {
                val backgroundBrand = pbkService.getComponentBrand("background")
                backgroundColor = getColor(backgroundBrand["color"], "#FFFFFF")
            }

            else -> return null
        }

        return PBKLayoutProperties(
            backgroundColor,
            backgroundImage,
            backgroundScaleTypeValue
        )
    }

    /**
     * @return updated background drawable based on the layout properties
     * @param context context of the app requesting the background drawable
     * @param backgroundDrawable initial background drawable
     * @param layoutProperties defines the background properties
     * @return updated [Drawable]
     */
    internal fun updateBackgroundStyle(
        context: Context,
        backgroundDrawable: Drawable?,
        layoutProperties: PBKLayoutProperties?
    ): Drawable? {
        val backgroundBitmap = (layoutProperties?.backgroundImage as? BitmapDrawable)?.bitmap
        return if (backgroundBitmap != null) {
            // Drawing happens on a mutable copy so the shared source bitmap stays unchanged. The
            // colour is painted first and the image drawn over it, so the colour only shows
            // through transparent pixels of the image.
            val copyBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(copyBitmap)
            val color = layoutProperties?.backgroundColor
            if (color != null) {
                canvas.drawColor(color)
            }
            canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)
            BitmapDrawable(context.resources, copyBitmap)
        } else {
            val backgroundColor = layoutProperties?.backgroundColor
            if (backgroundColor != null) {
                // A non-bitmap background image is dropped here; only the colour is applied.
                updateDrawableColor(backgroundDrawable, backgroundColor)
            } else {
                backgroundDrawable
            }
        }
    }

    /**
     * @return updated drawable based on the color
     * @param drawable initial drawable
     * @param color color to be set
     * @return updated [Drawable]
     */
    internal fun updateDrawableColor(
        drawable: Drawable?,
        color: Int?
    ): Drawable? {
        return when {
            // Supported drawables are recoloured in place and the same instance returned, so any
            // other holder of that drawable sees the change.
            color != null && drawable is GradientDrawable -> {
                drawable.apply { setColor(color) }
            }
            color != null && drawable is ShapeDrawable -> {
                drawable.apply { paint.color = color }
            }
            color != null && drawable is DrawerArrowDrawable -> {
                drawable.apply { setColor(color) }
            }
            color != null && drawable is ColorDrawable -> {
                drawable.apply { setColor(color) }
            }
            // Any other drawable type is replaced by a plain colour drawable, losing its shape or
            // image.
            color != null -> {
                val newDrawable = ColorDrawable()
                newDrawable.setColor(color)
                newDrawable
            }
            else -> drawable
        }
    }

    /**
     * @return color from the highest contrast ratio
     * @param color base color
     * @param colorCombinations possible color combinations
     * @return [Int]
     */
    internal fun getColorWithHighestContrast(
        color: Int,
        colorCombinations: IntArray
    ): Int? {
        var maximumContrastRatio = 0f
        var colorWithHighestContrast: Int? = null
        colorCombinations.forEach {
            val contrastRatio = getLuminanceRatio(color, it)
            // Strict comparison keeps the first candidate on ties. An empty array returns null,
            // and since every ratio is at least 1, any non-empty array returns a colour.
            if (contrastRatio > maximumContrastRatio) {
                colorWithHighestContrast = it
                maximumContrastRatio = contrastRatio
            }
        }
        return colorWithHighestContrast
    }

    private fun getLuminanceRatio(baseColor: Int, newColor: Int): Float {
        val baseLuminance = getColorLuminance(baseColor)
        val newLuminance = getColorLuminance(newColor)

        val minLuminance = min(baseLuminance, newLuminance)
        val maxLuminance = max(baseLuminance, newLuminance)

        // The 0.05 offset keeps the ratio finite for pure black and bounds it between 1 (identical
        // colours) and 21 (black on white).
        return (maxLuminance + 0.05f) / (minLuminance + 0.05f)
    }

    private fun getColorLuminance(color: Int): Float {
        // Alpha is ignored; only the RGB bytes contribute to luminance.
        val red = (color shr 16 and 0xFF) / 255f
        val green = (color shr 8 and 0xFF) / 255f
        val blue = (color and 0xFF) / 255f

        return getComponentLuminance(red, green, blue)
    }

    private fun getComponentLuminance(red: Float, green: Float, blue: Float): Float {
        val formattedRed = getComponentFormula(red)
        val formattedGreen = getComponentFormula(green)
        val formattedBlue = getComponentFormula(blue)

        // Weights favour green as the most visible channel; the weights sum to 1, so white gives 1
        // and black gives 0.
        return (formattedRed * 0.2126f) + (formattedGreen * 0.7152f) + (formattedBlue * 0.0722f)
    }

    private fun getComponentFormula(component: Float): Float {
        // Converts an sRGB channel in 0..1 to linear light: low values scale linearly, the rest
        // follow the 2.4 power curve.
        return if (component <= 0.03928f) {
            component / 12.92f
        } else {
            ((component + 0.055) / 1.055).pow(2.4).toFloat()
        }
    }

    /**
     * @return visibility
     * @param isVisible visibility
     * @return [Int]
     */
    fun getVisibility(isVisible: Boolean): Int {
        // GONE is used instead of INVISIBLE, so a hidden view takes no layout space.
        return if (isVisible) View.VISIBLE else View.GONE
    }

}
