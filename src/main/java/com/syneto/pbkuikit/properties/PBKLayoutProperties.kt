/*
 * Bundles optional background color, drawable and image scale settings for a layout.
 */
package com.syneto.pbkuikit.properties

import android.graphics.drawable.Drawable

data class PBKLayoutProperties(
    val backgroundColor: Int?,
    val backgroundImage: Drawable?,
    val backgroundImageScale: Int?
)
