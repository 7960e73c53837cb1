/*
 * Declares the entry point through which a component injects the members of an
 * OnlineWorkFlowActivity.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow;

public interface OnlineWorkFlowActivity_GeneratedInjector {
    void injectOnlineWorkFlowActivity(OnlineWorkFlowActivity onlineWorkFlowActivity);
}
