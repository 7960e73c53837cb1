/*
 * Declares the entry point through which a component injects the members of a
 * RetailWorkFlowActivity.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow;

public interface RetailWorkFlowActivity_GeneratedInjector {
    void injectRetailWorkFlowActivity(RetailWorkFlowActivity retailWorkFlowActivity);
}
