/*
 * Formats epoch milliseconds as month/day/year text, using the device's default locale and time
 * zone.
 */
package com.teldania.rewards.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {
    private val dateTimeSecFormat = "yyyy-MM-dd HH:mm:ss"
    private val dateFormat = "yyyy-MM-dd"
    private val monthFormat = "yyyy-MM"
    private val dateTimeMinFormat = "yyyy-MM-dd HH:mm"
    private val monthDayFormat = "MM/dd"

    private val timeSecFormat = "HH:mm:ss"
    private val timeMinFormat = "HH:mm"
    private var defaultFormat = "MM/dd/yyyy"
    /**
     * A new SimpleDateFormat is made on each call, because one instance is not safe to share
     * between threads.
     */
    fun formatMillis(millis: Long): String {
        return SimpleDateFormat(defaultFormat).format(Date(millis))
    }
}
