/*
 * Exposes an enum constant array as a read-only list, answering lookups by ordinal instead of
 * scanning the array.
 */
package app.enums

import java.io.Serializable
import la.c_2

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : EnumEntries<T>,
    c_2<T>(), Serializable {

    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        c_2.a.a(index, entries.size)
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        // An element counts as present only if the array slot at its ordinal holds that same
        // constant; for example, ordinal 3 in a 2-element array gives null from getOrNull, so the
        // result is -1.
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int = indexOf(element)

    override fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        return entries.getOrNull(ordinal) == element
    }
}
