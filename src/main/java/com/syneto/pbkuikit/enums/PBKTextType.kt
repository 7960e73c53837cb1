/*
 * Associates each text type with an integer code and resolves codes back to types.
 */
package com.syneto.pbkuikit.enums

enum class PBKTextType(val value: Int) {
    PRIMARY(0),
    SECONDARY(1),
    TERTIARY(2);

    companion object {
        @JvmStatic
        fun fromInteger(value: Int): PBKTextType? {
            for (type in entries) {
                if (type.value == value) {
                    return type
                }
            }
            // Codes outside 0 to 2 return null.
            return null
        }
    }
}
