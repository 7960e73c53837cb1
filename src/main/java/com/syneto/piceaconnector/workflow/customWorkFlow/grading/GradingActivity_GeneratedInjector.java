/*
 * Declares the entry point through which a component injects GradingActivity. Hilt_GradingActivity
 * casts its component to this type.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading;

public interface GradingActivity_GeneratedInjector {
    void injectGradingActivity(GradingActivity gradingActivity);
}
