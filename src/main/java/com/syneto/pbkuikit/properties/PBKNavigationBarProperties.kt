/*
 * Groups optional navigation bar colors, a light-content flag and an icon drawable.
 */
package com.syneto.pbkuikit.properties

import android.graphics.drawable.Drawable

data class PBKNavigationBarProperties(
    val backgroundColor: Int?,
    val contentColor: Int?,
    val lightContent: Boolean?,
    val icon: Drawable?
)
