/*
 * Stateless helpers that turn epoch-millisecond times into elapsed seconds or UTC timestamp
 * strings and report the local offset from UTC.
 */
package com.syneto.piceamobilesdk.common.endpoints.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    fun getDurationInS(startTime: Long): Int {
        // Integer division truncates, e.g. 2,999 ms elapsed gives 0 and 2,999,000 ms gives 2,999.
        return ((System.currentTimeMillis() - startTime) / 1000).toInt()
    }

    fun getTimeStamp(time: Long = System.currentTimeMillis()): String {
        val tz: TimeZone = TimeZone.getTimeZone("UTC")
        val df: DateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.ENGLISH
        ) // Quoted "Z" to indicate UTC, no timezone offset
        df.timeZone = tz
        return df.format(Date(time))
    }

    fun getUTCOffsetInSeconds(): Int {
        // The offset is taken for the current instant, so daylight saving is included, e.g. UTC+2
        // gives 7200.
        return TimeZone.getDefault().getOffset(Date().time) / 1000
    }
}
