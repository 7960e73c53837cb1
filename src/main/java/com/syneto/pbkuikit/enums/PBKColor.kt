/*
 * Maps integer codes 0 through 5 to named color roles, with a linear reverse lookup.
 */
package com.syneto.pbkuikit.enums

enum class PBKColor(val value: Int) {
    ACCENT(0),
    SUCCESS(1),
    FAIL(2),
    SKIP(3),
    WARNING(4),
    CANCEL(5);

    companion object {
        @JvmStatic
        fun fromInteger(value: Int): PBKColor? {
            for (color in entries) {
                if (color.value == value) {
                    return color
                }
            }
            // Codes like -1 or 6 return null.
            return null
        }
    }
}
