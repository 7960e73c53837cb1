/*
 * Pairs an image id and url with a mutable bitmap, null until assigned.
 */
package com.syneto.pbkuikit.properties

import android.graphics.Bitmap

data class PBKImageResource (
    val id: String,
    val url: String,
    var resource: Bitmap? = null
)
