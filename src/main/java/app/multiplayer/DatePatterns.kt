package app.multiplayer

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object DatePatterns {
/**
 * Day comes first here, so these strings sort by day of month rather than by date.
 */
private val dayPattern: DateTimeFormatter = DateTimeFormatter.ofPattern("dd-MM-yy")
private val monthYearPattern = DateTimeFormatter.ofPattern("MM-yy")

/**
 * Days to store rooms and rounds.
 */
fun getDayPattern(): DateTimeFormatter {
    return dayPattern
}

/**
 * Months to store rooms and rounds.
 */
fun getMonthYearPattern(): DateTimeFormatter {
    return monthYearPattern
}

/**
 * Utc time now in seconds.
 */
fun nowEpochSecond(): Long {
    return ZonedDateTime.now(ZoneOffset.UTC).toEpochSecond()
}

/**
 * Defaults to 60 seconds; shared by every isExpired caller until changed.
 */
private var thresholdSeconds = 60

/**
 * Changes the threshold used by isExpired.
 */
fun setThresholdSeconds(seconds: Int) {
    thresholdSeconds = seconds
}

/**
 * True if given utc entry time is older than threshold.
 */
fun isExpired(epochSecond: Long): Boolean {
    // Sub-second precision is dropped, since the nanosecond part is always zero.
    val entryTime = LocalDateTime.ofEpochSecond(epochSecond, 0, ZoneOffset.UTC)
    // Expired only when strictly older than the threshold; an entry exactly thresholdSeconds old
    // is still live.
    return LocalDateTime.now(ZoneOffset.UTC).minusSeconds(thresholdSeconds.toLong()).isAfter(entryTime)
}
}
