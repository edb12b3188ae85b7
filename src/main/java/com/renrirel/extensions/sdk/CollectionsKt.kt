/*
 * Returns the element whose selector key is smallest, throwing IllegalStateException on an empty
 * iterable.
 */
@file:JvmName("CollectionsKt")

package com.renrirel.extensions.sdk

inline fun <T, R : Comparable<R>> Iterable<T>.minByOrThrow(selector: (T) -> R): T {
    val iterator = iterator()
    if (!iterator.hasNext()) throw IllegalStateException("minBy called on empty list")
    var min = iterator.next()
    if (iterator.hasNext()) {
        var minValue = selector(min)
        do {
            val e = iterator.next()
            val v = selector(e)
            // Strict comparison keeps the earliest of equal keys: for keys 3, 1, 1 the second
            // element is returned.
            if (minValue > v) {
                min = e
                minValue = v
            }
        } while (iterator.hasNext())
    }
    return min ?: throw IllegalStateException("minBy called on empty list")
}
