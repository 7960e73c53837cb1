/*
 * Carries one optional text color for a text type.
 */
package com.syneto.pbkuikit.properties

data class PBKTextTypeProperties(
    val textColor: Int?
)
