/*
 * Writes verbose logs, splitting messages of at least _charLimit characters into consecutive
 * chunks of that size.
 */
package com.syneto.diagnosticsservice

import android.util.Log

object DebugUtils {
    var _charLimit = 2000
    @JvmStatic
    fun v(tag: String?, message: String): Int {
        if (message.length < _charLimit) return Log.v(tag, message)

        // E.g. 4500 chars at limit 2000 gives 2; the loop runs 0..2, logging three chunks, the
        // last 500 chars.
        val chunkCount = message.length / _charLimit

        for (i in 0..chunkCount) {
            val max = _charLimit * (i + 1)
            if (max >= message.length) {
                Log.v(tag, message.substring(_charLimit * i))
            } else {
                Log.v(tag, message.substring(_charLimit * i, max))
            }
        }
        return 1
    }
}
