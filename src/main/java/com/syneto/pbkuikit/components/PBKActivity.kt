/*
 * Base activity that colors the system bars and options-menu icons from the brand's navigation-bar
 * properties, and colors them again whenever the brand changes. Both onCreate overloads run init,
 * which fetches the PBKService and calls setBrand; setBrand reads the properties into
 * navbarProperties and updateLayout applies them to the window, while onPrepareOptionsMenu reads
 * the same cached properties each time the menu is prepared. It listens for brand changes only
 * while its window is attached. It can also switch fullscreen on and off and restart the process.
 */
package com.syneto.pbkuikit.components

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.Menu
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.syneto.helpermodule.Log
import com.syneto.pbkuikit.PBKService
import com.syneto.pbkuikit.PBKUtils
import com.syneto.pbkuikit.properties.PBKNavigationBarProperties

open class PBKActivity : AppCompatActivity(), PBKService.BrandChangeListener {
    private var pbkService: PBKService? = null
    /**
     * Cached result of the last setBrand call; it is null until init runs and is shared by
     * updateLayout and onPrepareOptionsMenu.
     */
    private var navbarProperties: PBKNavigationBarProperties? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(localClassName, "onCreate")
        init()
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        init()
    }

    override fun onDestroy() {
        Log.d(localClassName, "onDestroy")
        super.onDestroy()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Every item with an icon gets the same SRC_ATOP filter, which paints the content color
        // over the icon's opaque pixels; items without an icon, or a null content color, leave the
        // menu untouched.
        menu?.let { menu ->
            navbarProperties?.contentColor?.let { contentColor ->
                val colorFilter = PorterDuffColorFilter(
                    contentColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                for (i in 0 until menu.size()) {
                    menu.getItem(i)?.icon?.colorFilter = colorFilter
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun init() {
        this.pbkService = PBKService.getInstance(this)
        setBrand()
    }

    private fun setBrand() {
        // The !! relies on init having set pbkService first, so this must not run before onCreate.
        navbarProperties = PBKUtils.getNavigationBarComponentProperties(pbkService!!)
        updateLayout()    }

    private fun updateLayout() {
        // navigation bar
        navbarProperties?.backgroundColor?.let { backgroundColor ->
            window.statusBarColor = backgroundColor
            window.navigationBarColor = backgroundColor
        }
        // lightContent picks the icon style directly: true clears the flags for light icons, false
        // asks for dark icons, and null falls through to the contrast check below; assigning 0
        // also drops any other system UI flags set earlier.
        if (navbarProperties?.lightContent == true) {
            window.decorView.systemUiVisibility = 0
        } else if (navbarProperties?.lightContent == false) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // The light navigation bar flag only exists from API 26, so older devices get just the
            // light status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        } else {
            navbarProperties?.backgroundColor?.let { backgroundColor ->
                val colorWithHighestContrast = PBKUtils.getColorWithHighestContrast(
                    backgroundColor,
                    intArrayOf(0xFFFFFF, 0x000000)
                )
                // White being the higher-contrast color means a dark background, so this branch
                // clears the light flags; the comparison works on 24-bit RGB values without alpha.
                if (colorWithHighestContrast == 0xFFFFFF) {
                    window.decorView.systemUiVisibility = 0
                } else {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.decorView.systemUiVisibility =
                            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                }
            }
        }
    }

    open fun toggleFullscreenMode(fullscreen: Boolean) {
        if (fullscreen) {
            // Below API 30 the window flag hides only the status bar, while from API 30 the insets
            // controller hides both the status and navigation bars.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                window.insetsController?.hide(WindowInsets.Type.systemBars())
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                window.insetsController?.show(WindowInsets.Type.systemBars())
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so the service holds this activity only
        // while its window is attached.
        pbkService?.registerChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pbkService?.unregisterChangeListener(this)
    }

    fun restartApp() {
        val mStartActivity = packageManager.getLaunchIntentForPackage(packageName)
        mStartActivity?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mStartActivity)
        // The launch activity is started before the process is ended, so the app comes back from
        // its launcher entry in a fresh process.
        Runtime.getRuntime().exit(0)
    }

    /**
     * Re-reads the brand and writes window state through updateLayout, so it must be resumed on
     * the main thread.
     */
    override suspend fun onBrandChanged() {
        setBrand()
    }
}
