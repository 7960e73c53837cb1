package com.syneto.helpermodule.model.workflowConfig.operation

/**
 * The kind of an operation of a workflow, by its operation type id (as in
 * ReportingConstants.OperationType).
 */
enum class FlowType(val type: Int) {
    DIAGNOSTIC(3),
    VERIFY(4),
    GRADING(11);

    companion object {
        /**
         * Unknown ids give null, not an exception. fromInt(11) gives GRADING.
         */
        fun fromInt(type: Int): FlowType? = entries.firstOrNull { it.type == type }
    }
}
