/*
 * Builds the payload for one reporting operation. Construction does all the work: the init block
 * gathers application, system, license, user, operation, branding and site data and stores them in
 * reportDataRequest. It changes the session's license object and the given operation in place
 * before packing them. The companion helpers for the application and system objects need only a
 * Context, so they can be called without building a Report.
 */
package com.syneto.reportingservice

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.syneto.helpermodule.network.data.request.Application
import com.syneto.helpermodule.network.data.request.reporter.Branding
import com.syneto.helpermodule.network.data.request.reporter.ReportDataRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.helpermodule.network.data.request.reporter.SiteDetails
import com.syneto.helpermodule.network.data.request.reporter.SiteGroup
import com.syneto.licenseservice.LICService
import com.syneto.mmrservice.DeviceInformation
import com.syneto.pbkuikit.PBKService
import java.util.Locale

/**
 * Each Report is single-use: its only output is reportDataRequest, built once during construction,
 * so any failure in a lookup below makes the constructor throw.
 */
@SuppressLint("HardwareIds")
@Suppress("DEPRECATION")
class Report(
    private val context: Context,
    private val sessionConfig: ReportingSessionConfig,
    private val operation: ReportOperation
) {

    companion object {
        /**
         * Sent unchanged as the first field of every ReportDataRequest.
         */
        private const val REPORT_VERSION = "1.4.3"

        /**
         * Reads the package's version, label and manifest meta-data. The only result that can
         * differ from the raw package data is versionName, which is extended for "syneto" package
         * names.
         */
        internal fun getApplicationObject(context: Context): Application {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val packageInfo =
                packageManager.getPackageInfo(packageName, 0)
            var versionName = packageInfo.versionName
            if (packageName.contains("syneto")) {
                val internalBuild =
                    packageManager.getPackageInfo(packageName, 0).versionCode
                // For package names containing "syneto", versionCode minus 50000 is appended to
                // versionName; e.g. versionCode 50123 with "2.1" gives "2.1.123", and any
                // versionCode below 50000 gives "2.1.0".
                val reflectionBuild = internalBuild - 50000
                if (reflectionBuild < 0) {
                    versionName += ".0"
                } else {
                    versionName += ".$reflectionBuild"
                }
            }
            val ai = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            // metaData is null when the manifest declares no meta-data; the lookups below then
            // yield null.
            val bundle = ai.metaData
            // The as String? cast lets a missing key or missing bundle give null, but a meta-data
            // value of another type throws ClassCastException.
            val type = bundle?.get("com.syneto.common.APP_TYPE") as String?
            val appName =
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
                    .toString()
            val appId = bundle?.get("com.syneto.common.APP_ID") as String?
            val applicationLanguage = getLanguage()
            // The !! throws when versionName is null. appId and type may stay null.
            return Application(packageName, appName, versionName!!, appId, type, applicationLanguage)
        }

        /**
         * Arguments are positional in the System constructor's order. The fixed strings are
         * identical for every device, and getOSVersion() fills two consecutive fields.
         */
        fun getSystemObject(context: Context): com.syneto.helpermodule.network.data.request.System {
            return com.syneto.helpermodule.network.data.request.System(
                DeviceInformation.getInstance(context).generatedDeviceId,
                "0C28446F-85D3-43A6-A5EB-E3A2D42AC75A",
                "Mobile device",
                "F6163FAF-D76D-4864-96E1-303D4A605200",
                "Android",
                DeviceInformation.getDeviceName(),
                "Android",
                "Android " + Build.VERSION.RELEASE,
                DeviceInformation.getOSVersion(),
                DeviceInformation.getOSVersion(),
                DeviceInformation.getManufacturer(),
                DeviceInformation.getInstance(context).modelName,
                DeviceInformation.getModelCode()
            )
        }

        /**
         * Maps the default locale to the code used in reports. Examples: nl_BE gives "nl-be",
         * pt_PT gives "pt-pt", pt_BR gives "pt-br", ru gives "ru-ru", and an unlisted language
         * such as "ja" falls back to "en".
         */
        private fun getLanguage(): String {
            val locale = Locale.getDefault()
            // Lowercasing with Locale.ENGLISH keeps the result independent of the device's own
            // case rules, such as Turkish dotted and dotless i.
            val language = locale.language.lowercase(Locale.ENGLISH)
            val country = locale.country.lowercase(Locale.ENGLISH)

            return when (language) {
                "de" -> {
                    language
                }
                "en" -> {
                    language
                }
                "cs" -> {
                    "cs-cz"
                }
                "da" -> {
                    language
                }
                "el" -> {
                    language
                }
                "es" -> {
                    language
                }
                "fr" -> {
                    language
                }
                "fi" -> {
                    language
                }
                "nl" -> {
                    // Country is consulted only for nl and pt. Every other language ignores it.
                    if (country == "be") {
                        "nl-be"
                    } else {
                        language
                    }
                }
                "it" -> {
                    language
                }
                "nb" -> {
                    "nb-no"
                }
                "pt" -> {
                    if (country == "br") {
                        "pt-br"
                    } else {
                        "pt-pt"
                    }
                }
                "ar" -> {
                    language
                }
                "ru" -> {
                    "$language-$language"
                }
                "tr" -> {
                    "$language-$language"
                }
                "sv" -> {
                    "sv-se"
                }
                "pl" -> {
                    "$language-$language"
                }
                "sk" -> {
                    "$language-$language"
                }
                else -> {
                    "en"
                }
            }
        }
    }

    /**
     * Assigned exactly once in init and never changed afterwards.
     */
    val reportDataRequest: ReportDataRequest

    init {
        // Throws NullPointerException if the operation has no uid, because the uid doubles as the
        // request's operation ID.
        val operationID = operation.uid!!
        val licenseInformationObject = sessionConfig.licenseInformationObject
        // Mutates the license object held by sessionConfig. The copied productId is therefore also
        // visible to anything else sharing that config.
        licenseInformationObject.licenseId = licenseInformationObject.productId
        val applicationObject = getApplicationObject(context)
        val systemObject = getSystemObject(context)
        val userInformationObject = sessionConfig.userInformation
        // Must run after operationID is read, because the rerun lookup is keyed by it.
        val operationObject = getOperationObject(operationID)
        val brandingObject = getBrandingObject()
        val siteDetailsObject = getSiteDetailsObject()

        // Argument order must match the ReportDataRequest constructor. Branding and site details
        // may be null here.
        reportDataRequest = ReportDataRequest(REPORT_VERSION,
            operationID,
            applicationObject,
            systemObject,
            licenseInformationObject,
            userInformationObject,
            operationObject,
            brandingObject,
            siteDetailsObject)
    }

    /**
     * Returns the same operation instance passed to the constructor, after filling rerun and
     * referenceId in place.
     */
    private fun getOperationObject(operationID: String): ReportOperation {
        operation.rerun = LICService.checkRerunStatus(operationID)
        operation.referenceId = LICService.getAllocationID()
        return operation
    }

    private fun getBrandingObject(): Branding? {
        // Branding is sent only when PBKService reports an ID. Otherwise the field is null.
        val brandingID = PBKService.getInstance(context).brandingID
        return if (brandingID != null) {
            Branding(brandingID)
        } else {
            null
        }
    }

    private fun getSiteDetailsObject(): SiteDetails? {
        // Copies the session's site details into request types rather than passing the session
        // objects through.
        val resultSiteDetails =
            sessionConfig.siteDetails
        if (resultSiteDetails != null) {
            // siteGroup is read without a null check, so a site must always carry a group.
            val siteGroup = SiteGroup(resultSiteDetails.siteGroup.groupUid,
                resultSiteDetails.siteGroup.type,
                resultSiteDetails.siteGroup.name)
            return SiteDetails(resultSiteDetails.siteUid,
                resultSiteDetails.type,
                resultSiteDetails.name,
                resultSiteDetails.address,
                resultSiteDetails.region,
                resultSiteDetails.city ?: "",
                resultSiteDetails.country,
                resultSiteDetails.externalId,
                siteGroup)
        }
        // No site details in the session means the request carries none.
        return null
    }
}
