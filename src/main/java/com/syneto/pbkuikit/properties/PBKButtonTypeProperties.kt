/*
 * Holds optional title, background and border color values for a button type.
 */
package com.syneto.pbkuikit.properties

data class PBKButtonTypeProperties(
    val titleColor: Int?,
    val backgroundColor: Int?,
    val borderColor: Int?
)
