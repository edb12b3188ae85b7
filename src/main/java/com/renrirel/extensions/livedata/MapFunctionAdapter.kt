package com.renrirel.extensions.livedata

import androidx.arch.core.util.Function

/**
 * Adapts a Kotlin mapping lambda to the [Function] that Transformations.map takes; every value,
 * null included, is passed to [mapFunction] as it is.
 */
internal class MapFunctionAdapter<T, R>(private val mapFunction: (T) -> R) : Function<T, R> {
    /**
     * Null inputs reach mapFunction unchanged, so null handling is up to the lambda.
     */
    override fun apply(input: T): R = mapFunction(input)
}
