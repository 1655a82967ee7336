package app.time

import kotlin.time.Duration
import kotlin.time.TimeMark

internal interface ComparableTimeMark : TimeMark, Comparable<ComparableTimeMark> {
    /**
     * Returns the duration between this time mark and the given [other] time mark.
     *
     * @return the duration between `this` and `other`, which may be negative.
     */
    fun durationUntil(other: ComparableTimeMark): Duration

    /**
     * Only the sign of durationUntil matters; a zero duration makes two marks compare equal.
     */
    override fun compareTo(other: ComparableTimeMark): Int = Duration.ZERO.compareTo(this.durationUntil(other))
}
