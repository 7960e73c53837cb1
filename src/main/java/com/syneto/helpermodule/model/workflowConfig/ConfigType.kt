/*
 * Enumerates four configuration kinds: API, static, assistant and online flow.
 */
package com.syneto.helpermodule.model.workflowConfig

enum class ConfigType {
    API,
    STATIC,
    ASSISTANT,
    ONLINE_FLOW
}
