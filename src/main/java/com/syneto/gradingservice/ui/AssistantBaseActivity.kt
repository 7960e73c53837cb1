/*
 * An Android activity base that inflates a shared layout with a frame container, installs an
 * optional toolbar as the action bar, and applies the grading service's language. The locale is
 * applied twice. In attachBaseContext, an empty override configuration gets the service's locale.
 * In onCreate and on each configuration change, the app context's locale is set and the window
 * layout direction is updated. Subclasses place their content in mBaseFrameLayout after
 * super.onCreate.
 */
package com.syneto.gradingservice.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.syneto.gradingservice.GradingService
import com.syneto.gradingservice.R
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.pbkuikit.components.PBKActivity
import java.util.Locale

open class AssistantBaseActivity : PBKActivity() {
    /**
     * Assigned in onCreate, so reading it earlier throws, because it is lateinit.
     */
    protected lateinit var mBaseFrameLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.grading_base_layout)

        mBaseFrameLayout = findViewById(R.id.base_frame_layout)

        setupToolbar()
        setupLocale()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupLocale()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // A new empty Configuration carries no locale, so the override below can fill in the
        // service's language.
        applyOverrideConfiguration(Configuration())
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        super.applyOverrideConfiguration(updateConfigurationIfSupported(overrideConfiguration))
    }

    // Fills in the service's language only when the configuration carries no locale yet.
    private fun updateConfigurationIfSupported(source: Configuration?): Configuration? {
        if (source == null) return source

        // API 24 and up keep a LocaleList, while older versions use the single locale field.
        val isLocaleMissing =
            if (Build.VERSION.SDK_INT >= 24) source.locales.isEmpty else source.locale == null
        if (isLocaleMissing) {
            // A null anywhere in the chain (no service, no language, or no matching locale) leaves
            // source unchanged.
            GradingService.getInstance(this)?.let { gradingService ->
                gradingService.language?.let {
                    Utils.getLocaleFromLanguage(it)?.let { locale ->
                        source.setLocale(locale)
                    }
                }
            }
        }

        return source
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)

        // The layout may have no toolbar, and then no action bar is set.
        if (null != toolbar) {
            setSupportActionBar(toolbar)
        }
    }

    private fun setupLocale() {
        GradingService.getInstance(this)?.apply {
            language?.let {
                Utils.getLocaleFromLanguage(it)?.apply {
                    Utils.setLocale(applicationContext, this)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The check reads the default locale after Utils.setLocale: "ar" gives RTL
                        // and any other language gives LTR. Below API 26 the direction is left
                        // untouched.
                        if (Locale.getDefault().language == "ar")
                            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                        else window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                    }
                }
            }
        }
    }
}
