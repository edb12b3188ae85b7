/*
 * Flow operators that pause emission once at start, before every value, or only before values that
 * pass a test.
 */
package com.renrirel.extensions.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.withIndex
import kotlin.time.Duration
import kotlin.time.ExperimentalTime

@ExperimentalTime
fun <T : Any?> Flow<T>.delayFirst(time: Duration): Flow<T> = onStart { delay(time) }

@ExperimentalTime
fun <T : Any?> Flow<T>.delayEach(time: Duration): Flow<T> = onEach { delay(time) }

@ExperimentalTime
fun <T : Any?> Flow<T>.delayEachWhen(time: Duration, condition: (T) -> Boolean) =
    transformLatest { value ->
        emitAll(
            flow {
                // A newer upstream value cancels this delay: with 300 ms and matching values at 0
                // and 100 ms, only the second is emitted, at 400 ms.
                if (condition(value)) delay(time)
                emit(value)
            }
        )
    }

/**
 * withIndex lets the condition see each value's 0-based position, and map then drops the index.
 */
@ExperimentalTime
fun <T : Any?> Flow<T>.delayEachIndexedWhen(time: Duration, condition: (IndexedValue<T>) -> Boolean) =
    withIndex().delayEachWhen(time, condition).map { it.value }
