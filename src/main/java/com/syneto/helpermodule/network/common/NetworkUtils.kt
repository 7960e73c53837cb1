/*
 * Gives code outside Hilt injection the app's singleton repositories. Every getter goes through
 * manager, which looks up one entry point interface on the application's Hilt component, and then
 * calls that interface's single accessor. No state is kept here: each call repeats the lookup, and
 * the component hands back its singleton repository. sha256 passes its text straight to
 * SignedClientData.
 */
package com.syneto.helpermodule.network.common

import android.content.Context
import com.syneto.datacontainers.SignedClientData
import com.syneto.helpermodule.network.Manager.DeviceManager
import com.syneto.helpermodule.network.Manager.GeneralManager
import com.syneto.helpermodule.network.Manager.GradingManager
import com.syneto.helpermodule.network.Manager.GraphManager
import com.syneto.helpermodule.network.Manager.IssueResolutionManager
import com.syneto.helpermodule.network.Manager.LicenseManager
import com.syneto.helpermodule.network.Manager.PinDataManager
import com.syneto.helpermodule.network.Manager.ReportManager
import com.syneto.helpermodule.network.Manager.TradingManager
import com.syneto.helpermodule.network.repository.DeviceRepository
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.network.repository.GradingRepository
import com.syneto.helpermodule.network.repository.GraphRepository
import com.syneto.helpermodule.network.repository.IssueResolutionRepository
import com.syneto.helpermodule.network.repository.LicenseRepository
import com.syneto.helpermodule.network.repository.PinDataRepository
import com.syneto.helpermodule.network.repository.ReportRepository
import com.syneto.helpermodule.network.repository.TradingRepository
import dagger.hilt.android.EntryPointAccessors

/**
 * The app's repositories (singletons of the Hilt application component) for code that Hilt does
 * not inject: services, tests, views and Java classes.
 */
object NetworkUtils {

    /**
     * The context parameter is nullable, but a null value throws NullPointerException at the !!.
     * Using applicationContext lets an Activity, Service or any other Context work, and the lookup
     * only succeeds if the application's component has the entry point installed.
     */
    private fun <T> manager(context: Context?, manager: Class<T>): T =
        EntryPointAccessors.fromApplication(context!!.applicationContext, manager)

    /**
     * Each getter pairs an entry point class with its accessor, so adding a repository means
     * adding a new manager interface and a new getter of this form.
     */
    fun getDeviceRepository(context: Context?): DeviceRepository =
        manager(context, DeviceManager::class.java).deviceRepository()

    fun getGeneralRepository(context: Context?): GeneralRepository =
        manager(context, GeneralManager::class.java).generalRepository()

    fun getGradingRepository(context: Context?): GradingRepository =
        manager(context, GradingManager::class.java).gradingRepository()

    fun getGraphRepository(context: Context?): GraphRepository =
        manager(context, GraphManager::class.java).graphRepository()

    fun getIssueResolutionRepository(context: Context?): IssueResolutionRepository =
        manager(context, IssueResolutionManager::class.java).issueResolutionRepository()

    fun getLicenseRepository(context: Context?): LicenseRepository =
        manager(context, LicenseManager::class.java).licenseRepository()

    fun getPinDataRepository(context: Context?): PinDataRepository =
        manager(context, PinDataManager::class.java).pinDataRepository()

    fun getReportRepository(context: Context?): ReportRepository =
        manager(context, ReportManager::class.java).reportRepository()

    fun getTradingRepository(context: Context?): TradingRepository =
        manager(context, TradingManager::class.java).tradingRepository()

    /** Lowercase hexadecimal SHA-256 of the text (the signature of the trading requests). */
    fun sha256(data: String): String = SignedClientData.sha256(data)
}
