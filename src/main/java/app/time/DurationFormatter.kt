/*
 * Holds a constant false checks flag and four per-thread DecimalFormat slots, each initially
 * empty.
 */
package app.time

import java.text.DecimalFormat

object DurationFormatter {

    val checksEnabled = false

    private val decimalFormatters = Array(4) { ThreadLocal<DecimalFormat>() }
}
