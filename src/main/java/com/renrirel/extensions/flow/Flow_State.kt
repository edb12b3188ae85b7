package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.*

private const val maxInitialDelay = 5L

/**
 * Emits `false` first and `true` once this flow has produced its first value.
 */
fun <T> Flow<T>.hasValue(): Flow<Boolean> = take(1)
        .map { true }
        .onStart { emit(false) }
        .debounce(maxInitialDelay)
        .distinctUntilChanged()

/**
 * Emits [defaultValue] while this flow has not yet produced a value, merged with the values of this flow.
 */
fun <T> Flow<T>.withDefault(defaultValue: T): Flow<T> {
    // Only the initial false from hasValue is turned into the default; true emits nothing.
    val hasValueFlow = hasValue().transform {
        if (it == false) {
            emit(defaultValue)
        }
    }

    // Both flows run at once: the default is emitted only if this flow stays silent past the
    // debounce delay, and later values come from this flow.
    return flowOf(this, hasValueFlow).flattenMerge(2)
}
