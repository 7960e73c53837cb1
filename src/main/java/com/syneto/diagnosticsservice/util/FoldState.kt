/*
 * Maps fold postures to integer codes; fromInt returns null for any other code.
 */
package com.syneto.diagnosticsservice.util

enum class FoldState(val value: Int) {
    Unknown (-1),
    Folded (0),
    Flat (1),
    HalfOpened (2);

    companion object {
        fun fromInt(value: Int) = entries.find { it.value == value }
    }

}
