package app.time

/**
 * Raw duration value: the amount shifted left by one, with the unit flag in the lowest bit.
 */
private fun durationOfRaw(value: Long, unitDiscriminator: Int): Duration = Duration((value shl 1) + unitDiscriminator)

// The lowest bit set marks a value in milliseconds
private fun durationOfMillis(millis: Long): Duration = Duration((millis shl 1) + 1L)

/**
 * Millis within MAX_MILLIS are stored as nanos; larger values are clamped to MAX_RAW_MILLIS and
 * keep the millisecond flag.
 */
private fun millisToDuration(millis: Long): Duration =
    if (millis in -MAX_MILLIS..MAX_MILLIS) durationOfNanos(millisToNanos(millis))
    else durationOfMillis(millis.coerceIn(-MAX_RAW_MILLIS, MAX_RAW_MILLIS))

/**
 * A lowest bit of 0 marks nanoseconds; for example, 5 ns is stored as raw 10.
 */
private fun durationOfNanos(nanos: Long): Duration = Duration(nanos shl 1)

private fun nanosToDuration(nanos: Long): Duration =
    if (nanos in -MAX_NANOS..MAX_NANOS) durationOfNanos(nanos)
    else durationOfMillis(nanosToMillis(nanos))

private fun millisToNanos(millis: Long): Long = millis * 1_000_000

private fun nanosToMillis(nanos: Long): Long = nanos / 1_000_000

/**
 * Returns a [Duration] equal to this Int number of the specified [unit].
 */
fun Int.durationOfInt(unit: DurationUnit): Duration =
    if (unit <= DurationUnit.SECONDS) durationOfNanos(this.toLong().convertValue(unit, DurationUnit.NANOSECONDS))
    else durationOfLong(this.toLong(), unit)

/**
 * Returns a [Duration] equal to [value] of the specified [unit].
 * Values out of the nanosecond range are kept as clamped milliseconds.
 */
fun durationOfLong(value: Long, unit: DurationUnit): Duration {
    // For SECONDS this gives 4_611_686_018, the largest whole-second count that still fits as
    // nanos.
    val maxNanosInUnit = MAX_NANOS.convertValue(DurationUnit.NANOSECONDS, unit)
    if (value in -maxNanosInUnit..maxNanosInUnit) {
        return durationOfNanos(value.convertValue(unit, DurationUnit.NANOSECONDS))
    }
    return durationOfMillis(value.convert(unit, DurationUnit.MILLISECONDS).coerceIn(-MAX_RAW_MILLIS, MAX_RAW_MILLIS))
}

/**
 * 4_611_686_018_426, because integer division drops the remainder 999_999.
 */
private const val MAX_MILLIS = MAX_NANOS / 1000000
/**
 * Below Long.MAX_VALUE shr 1 (4_611_686_018_427_387_903), so shifting left by one cannot overflow.
 */
private const val MAX_NANOS = 4_611_686_018_426_999_999L

// Largest millisecond amount a duration holds
private const val MAX_RAW_MILLIS = Long.MAX_VALUE shr 1
