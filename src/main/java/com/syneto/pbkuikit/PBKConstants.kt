/*
 * Holds the UI kit's default colors as hex strings, with text and button colors grouped by type.
 */
package com.syneto.pbkuikit

const val NAVIGATION_BACKGROUND_COLOR = "#F7F7F7"

const val BUTTON_TYPE_PRIMARY_BACKGROUND_COLOR = "#33C5FF"
/**
 * This border color has eight digits, so its first two are the alpha channel.
 */
const val BUTTON_TYPE_PRIMARY_BORDER_COLOR = "#00000000"
const val BUTTON_TYPE_PRIMARY_TITLE_COLOR = "#FFFFFF"

const val BUTTON_TYPE_SECONDARY_BACKGROUND_COLOR = "#FFFFFF"
const val BUTTON_TYPE_SECONDARY_BORDER_COLOR = "#212121"
const val BUTTON_TYPE_SECONDARY_TITLE_COLOR = "#212121"

const val TEXT_TYPE_PRIMARY_COLOR = "#212121"
const val TEXT_TYPE_SECONDARY_COLOR = "#727272"
const val TEXT_TYPE_TERTIARY_COLOR = "#0080B4"

/**
 * The trailing comments write each color as RGB followed by an alpha byte, not in the string's own
 * order.
 */
const val COLOR_TYPE_FAIL = "#F44D30" // 0xf44d30ff
const val COLOR_TYPE_WARNING = "#FF9600" // 0xff9600ff
/**
 * Cancel is the same constant as warning, so changing the warning color also changes cancel.
 */
const val COLOR_TYPE_CANCEL = COLOR_TYPE_WARNING // 0xff9600ff
const val COLOR_TYPE_SKIP = "#999999" // 0x999999ff
const val COLOR_TYPE_ACCENT = "#0080B4" // 0x0080b4ff
const val COLOR_TYPE_SUCCESS = "#5DCA42" // 0x5dca42ff

const val LAYOUT_BACKGROUND_COLOR = "#FFFFFF"
