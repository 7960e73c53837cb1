package com.syneto.piceaconnector.ui;

import com.syneto.helpermodule.constants.DiagnosticsConstants;

/**
 * One row of the IssueResolutionView list: an issue, coloured by its severity, or the resolution
 * that follows it.
 */
public class IssueResolutionListItem {

    private final String mIssueResolutionDescription;
    private final DiagnosticsConstants.TestIssueSeverity mSeverity;
    /**
     * True for issue rows; resolution rows always have a null severity.
     */
    private final boolean mIssue;

    /**
     * An issue row.
     */
    public IssueResolutionListItem(String description, DiagnosticsConstants.TestIssueSeverity severity) {
        mIssueResolutionDescription = description;
        mSeverity = severity;
        mIssue = true;
    }

    /**
     * A resolution row.
     */
    public IssueResolutionListItem(String solution) {
        mIssueResolutionDescription = solution;
        mSeverity = null;
        mIssue = false;
    }

    public boolean isIssue() {
        return mIssue;
    }

    /**
     * This is null for a resolution row, so check isIssue() first.
     */
    public DiagnosticsConstants.TestIssueSeverity getSeverity() {
        return mSeverity;
    }

    public String getIssueResolutionDescription() {
        return mIssueResolutionDescription;
    }
}
