/*
 * Pairs each button type with an integer code for lookup.
 */
package com.syneto.pbkuikit.enums

enum class PBKButtonType(val value: Int) {
    PRIMARY(0),
    SECONDARY(1);

    companion object {
        @JvmStatic
        fun fromInteger(value: Int): PBKButtonType? {
            for (type in entries) {
                if (type.value == value) return type
            }
            // Any code but 0 or 1 gives null.
            return null
        }
    }
}
