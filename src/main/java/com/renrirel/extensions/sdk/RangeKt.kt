@file:JvmName("RangeKt")

package com.renrirel.extensions.sdk

/**
 * Clamps into the range; for example, 3..7 gives 3 for 1 and 7 for 9.
 */
fun ClosedRange<Int>.closest(to: Int): Int {
    return when {
        to <= start -> start
        to >= endInclusive -> endInclusive
        else -> to
    }
}

fun ClosedRange<Int>.toList(): List<Int> {
    // Typed as Iterable so the standard library's toList is used, not this function
    val range: Iterable<Int> = start..endInclusive
    return range.toList()
}
