/*
 * Holds a diagnostics session's settings for reporting: the session ID parsed as a UUID, the
 * workflow ID, name and type, the license, user and reporting credentials, and optional site
 * details. One constructor reads everything from a DiagnosticsSessionConfig, and the other copies
 * another instance. Getters expose the values. getLicenseInformationObject repackages the license
 * configuration into the request-side LicenseInformation type.
 */
package com.syneto.reportingservice;

import com.syneto.helpermodule.model.workflowConfig.ConfigCredentials;
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig;
import com.syneto.helpermodule.model.workflowConfig.LicenseConfiguration;
import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData;
import com.syneto.helpermodule.model.workflowConfig.UserInformation;
import com.syneto.helpermodule.network.data.request.reporter.LicenseInformation;

import java.util.UUID;

/** @suppress */
public final class ReportingSessionConfig {
    private static final String CLASS_NAME = "ReportingSessionConfig";

    /**
     * Parsed from the config's session ID string; because the fields are final and this is set
     * first, a malformed ID means no object is created at all.
     */
    private final UUID mID;
    private final String mWorkflowID;
    private final String mWorkflowName;
    private final String mWorkflowType;
    private final LicenseConfiguration mLicenseInformation;
    private final UserInformation mUserInformation;
    private final ConfigCredentials mReportingInformation;
    /**
     * The only non-final field; it stays null when the source config has no site.
     */
    private SiteDetailsData mSiteDetails;

    public static final String JSONTagSessionConfigurationSessionID = "session_id";
    public static final String JSONTagSessionConfigurationUser = "user";
    public static final String JSONTagSessionConfigurationLicense = "license";
    public static final String JSONTagSessionConfigurationReporting = "reporting";

    public ReportingSessionConfig(final DiagnosticsSessionConfig config) throws IllegalArgumentException {
        // UUID.fromString throws IllegalArgumentException for a string that lacks the
        // hyphen-separated hex groups, which is the exception this constructor declares.
        this.mID = UUID.fromString(config.getSessionId());
        this.mWorkflowID = config.getWorkflowId();
        this.mWorkflowName = config.getWorkflowName();
        this.mWorkflowType = config.getWorkflowType();
        this.mLicenseInformation = config.getLicense();
        this.mUserInformation = config.getUser();
        this.mReportingInformation = config.getReporting();
        if (config.getSite() != null) {
            this.mSiteDetails = config.getSite();
        }
    }

    /**
     * Copies each field reference from the other instance, so the new object shares the same
     * license, user, credential and site objects instead of duplicating them.
     */
    public ReportingSessionConfig(final ReportingSessionConfig config) {
        this.mID = config.mID;
        this.mWorkflowID = config.mWorkflowID;
        this.mWorkflowName = config.mWorkflowName;
        this.mWorkflowType = config.mWorkflowType;
        this.mLicenseInformation = config.mLicenseInformation;
        this.mUserInformation = config.mUserInformation;
        this.mReportingInformation = config.mReportingInformation;
        this.mSiteDetails = config.mSiteDetails;
    }

    public UUID getSessionID() {
        return this.mID;
    }

    public String getWorkflowID() {
        return this.mWorkflowID;
    }

    public String getWorkflowName() {
        return this.mWorkflowName;
    }

    public String getWorkflowType() {
        return this.mWorkflowType;
    }

    /** @noinspection unused*/
    public LicenseConfiguration getLicenseInformation() {
        return this.mLicenseInformation;
    }

    public LicenseInformation getLicenseInformationObject() {
        // Requires a non-null stored license configuration, because all four values are read from
        // it without a check.
        final String productID = mLicenseInformation.getProductId();
        final String license = mLicenseInformation.getLicense();
        final String accountRef = mLicenseInformation.getCustomerId();
        final String solutionId = mLicenseInformation.getSolutionId();

        // The argument order is product ID, license, customer ID (passed as the account
        // reference), then solution ID.
        return new LicenseInformation(productID, license, accountRef, solutionId);
    }

    /** @noinspection unused*/
    public UserInformation getUserInformation() {
        return this.mUserInformation;
    }

    /** @noinspection unused*/
    public ConfigCredentials getReportingInformation() {
        return this.mReportingInformation;
    }

    /** @noinspection unused*/
    public SiteDetailsData getSiteDetails() {
        return this.mSiteDetails;
    }
}
