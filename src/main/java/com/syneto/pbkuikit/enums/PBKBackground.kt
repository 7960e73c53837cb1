/*
 * Maps stored integer codes to background modes, each entry carrying its own code.
 */
package com.syneto.pbkuikit.enums

enum class PBKBackground(val value: Int) {
    FULL(0),
    COLOR_ONLY(1),
    DEFAULT(2);

    companion object {
        @JvmStatic
        fun fromInteger(value: Int): PBKBackground? {
            for (background in entries) {
                if (background.value == value) {
                    return background
                }
            }
            // Unmatched codes such as 3 yield null.
            return null
        }
    }
}
