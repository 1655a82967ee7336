/*
 * Counting windows for online play totals; their names form preference keys.
 */
package app.netconfig

enum class TimePeriod {
    ALL_TIME,
    DAY,
    CURR_MONTH
}
