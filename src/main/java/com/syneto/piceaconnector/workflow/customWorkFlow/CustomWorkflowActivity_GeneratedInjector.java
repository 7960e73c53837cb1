/*
 * Declares the entry point through which a component injects the members of a
 * CustomWorkflowActivity.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow;

public interface CustomWorkflowActivity_GeneratedInjector {
    void injectCustomWorkflowActivity(CustomWorkflowActivity customWorkflowActivity);
}
