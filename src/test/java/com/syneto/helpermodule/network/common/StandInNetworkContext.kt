/*
 * Wraps a real Application and answers getApplicationContext with a second Application that is
 * also a Hilt GeneratedComponentManager. Its generated component implements LicenseManager,
 * ReportManager and TradingManager, building each repository from NetworkModule's providers over
 * one Retrofit pointed at url. Code that resolves those managers from the application context
 * therefore talks to the given server.
 */
package com.syneto.helpermodule.network.common

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.syneto.helpermodule.network.Manager.LicenseManager
import com.syneto.helpermodule.network.Manager.ReportManager
import com.syneto.helpermodule.network.Manager.TradingManager
import com.syneto.helpermodule.network.repository.LicenseRepository
import com.syneto.helpermodule.network.repository.ReportRepository
import com.syneto.helpermodule.network.repository.TradingRepository
import com.syneto.helpermodule.network.repository.ValidationRepository
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The app's context for a service under test, whose application hands NetworkUtils the repositories that the app's
 * NetworkModule builds, pointed at [url] (NetworkModule fixes its own base URL once a process, at its first use).
 */
class StandInNetworkContext(base: Application, url: String) : ContextWrapper(base) {
    /**
     * A slash is appended because Retrofit requires the base URL to end in one, so url is passed
     * without a trailing slash.
     */
    private val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient()).newBuilder().baseUrl("$url/").build()
    /**
     * One ValidationRepository is shared by the licence and report repositories; the trading
     * repository takes none.
     */
    private val validation = ValidationRepository(NetworkModule.provideValidationApi(retrofit))
    private val component = object : GeneratedComponent, LicenseManager, ReportManager, TradingManager {
        // Each call builds a new repository; none is cached across calls.
        override fun licenseRepository() = LicenseRepository(validation, NetworkModule.provideLicenseApi(retrofit))
        override fun reportRepository() = ReportRepository(validation, NetworkModule.provideReportApi(retrofit))
        override fun tradingRepository() = TradingRepository(NetworkModule.provideTradingApi(retrofit))
    }
    private val application = object : Application(), GeneratedComponentManager<Any> {
        // Attaching the base context makes this Application delegate resources, preferences and
        // services to the real one.
        init { attachBaseContext(base) }
        override fun generatedComponent(): Any = component
        // It returns itself so that repeated getApplicationContext calls keep reaching the
        // component manager.
        override fun getApplicationContext(): Context = this
    }

    override fun getApplicationContext(): Context = application
}
