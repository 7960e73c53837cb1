package com.syneto.helpermodule.network.repository

/**
 * Enum defining different types of validations for accessing SERVER API endpoints
 *
 * This enum is used to specify which type of validation is being performed
 * when requesting an authentication token.
 *
 * @see ValidationRepository.getValidToken
 */
enum class ValidationType {
    /**
     * Declaration order differs from the mapping in getValidToken; the mapping is by name, so
     * reordering here does not change which identifier is sent.
     */
    DEVICE_INFO_API,
    SESSION_API,
    GRAPH_API,
    REPORT_API,
    ONLINE_API,
    WORKFLOW_API,
    GRADING_API,
    LICENSE_API
}
