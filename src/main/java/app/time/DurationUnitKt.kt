package app.time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Convert this [Double] value as [sourceUnit] into the corresponding value as [targetUnit].
 */
fun Double.convert(sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
    // convert(1, …) is 0 when the target unit is coarser, so the code divides by the inverse
    // factor instead: 1 ms to seconds divides by 1000.
    val result = targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit())
    return if (result > 0) this * result else this / sourceUnit.toTimeUnit().convert(1, targetUnit.toTimeUnit())
}

/**
 * Convert this [Long] value as [sourceUnit] into the corresponding value as [targetUnit].
 *
 * Result value will be clamped if it overflows representable range of [Long] type.
 */
fun Long.convert(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
    // TimeUnit.convert truncates toward zero when coarsening and saturates at Long.MIN_VALUE or
    // Long.MAX_VALUE on overflow.
    return targetUnit.toTimeUnit().convert(this, sourceUnit.toTimeUnit())
}

/**
 * Converts this [Long] value as [sourceUnit] into the corresponding value as [targetUnit].
 */
internal fun Long.convertValue(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(this, sourceUnit.toTimeUnit())
