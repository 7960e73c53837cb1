/*
 * Wraps a single optional integer color value in a value-equality data class.
 */
package com.syneto.pbkuikit.properties

data class PBKColorProperties(
    val color: Int?
)
